// Stands in for the native library "sogouupdcore" behind EncryptTool.encryptAES/decryptAES, which
// can't be had: under Robolectric this shadow seals the data with AES/CBC under a key of its own
// (a fresh IV ahead of the cipher text) and opens it again. The library is not loaded, since this
// shadow is what it would have been.
package com.evrovan.passportsdk.codec;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncryptTool.class)
public class ShadowEncryptTool {
    private static final byte[] KEY = {
            0x3c, (byte) 0x91, 0x5e, 0x07, (byte) 0xd2, 0x48, (byte) 0xa6, 0x1b,
            0x70, (byte) 0xef, 0x24, (byte) 0x8d, 0x59, (byte) 0xc3, 0x16, 0x6a};
    private static final int IV_LENGTH = 16;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] encryptAES(byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    /** Null for data this key did not seal, as the library answers. */
    @Implementation
    protected static byte[] decryptAES(byte[] data) {
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(data, 0, iv, 0, IV_LENGTH);
            return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
