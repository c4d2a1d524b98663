package com.evrovan.encryptwall;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtils {

    public final static byte[] PUBLIC_KEY_BLOB = {
            /* RSA PUBLICKEYBLOB bytes go here */
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static PublicKey loadPublicKey(byte[] publicKeyBlob) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        return RsaKeyParser.parsePublicKey(publicKeyBlob);
    }

    public static byte[] rsaEncrypt(byte[] data, byte[] publicKeyBlob) {
        byte[] result = null;
        try {
            PublicKey pubKey = loadPublicKey(publicKeyBlob);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return result;
    }

    public static void fillRandom(byte[] buf) {
        if (buf != null) {
            RANDOM.nextBytes(buf);
        }
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] deflate(byte[] data) {
        byte[] result = null;
        if (data != null) {
            int bufSize = data.length < 100 ? 1024 : data.length * 3;
            byte[] buf = new byte[bufSize];
            Deflater deflater = new Deflater(8, true);
            deflater.setInput(data);
            deflater.finish();
            int len = deflater.deflate(buf);
            deflater.end();
            result = len > 0 ? copyRange(buf, 0, len) : null;
        }
        return result;
    }

    public static byte[] inflate(byte[] data) {
        byte[] result = null;
        try {
            int bufSize = data.length < 100 ? 1024 : data.length * 15;
            Inflater inflater = new Inflater(true);
            inflater.setInput(data);
            byte[] buf = new byte[bufSize];
            int len = inflater.inflate(buf);
            inflater.end();
            if (len > 0) {
                result = copyRange(buf, 0, len);
            }
        } catch (DataFormatException e) {
        }
        return result;
    }

    public static byte[] copyRange(byte[] src, int from, int to) {
        byte[] result = null;
        if (to >= from && from >= 0 && src != null) {
            int maxLen = Math.min(to, src.length) - from;
            result = new byte[maxLen];
            for (int i = 0; i < maxLen; i++) {
                result[i] = src[i + from];
            }
        }
        return result;
    }
}
