package com.evrovan.passportsdk.util;

import android.util.Base64;

import com.evrovan.passportsdk.codec.Algorithm;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The SSO exchange's cipher: AES/CBC under the MD5 of the shared key text (the client secret, or
 * the key the server handed out), with a fresh IV ahead of the cipher text, all in Base64.
 */
public class EnOrDecryped {
    private static final int IV_LENGTH = 16;

    public static String encryptSSO(String plain, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = new Algorithm().encryptAES(plain.getBytes("UTF-8"), keyBytes(key), iv);
        if (sealed == null) {
            throw new IllegalStateException("encrypt failed");
        }
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptSSO(String cipher, String key) throws Exception {
        byte[] in = Base64.decode(cipher, Base64.NO_WRAP);
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(in, 0, iv, 0, IV_LENGTH);
        byte[] sealed = new byte[in.length - IV_LENGTH];
        System.arraycopy(in, IV_LENGTH, sealed, 0, sealed.length);
        byte[] plain = new Algorithm().decryptAES(sealed, keyBytes(key), iv);
        if (plain == null) {
            throw new IllegalArgumentException("decrypt failed");
        }
        return new String(plain, "UTF-8");
    }

    private static byte[] keyBytes(String key) throws Exception {
        return MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
    }
}
