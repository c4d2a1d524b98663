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
            /* RSA PUBLICKEYBLOB of the project's own key pair; the private half is in stubs/data/gateway/ */
            6, 2, 0, 0, 0, -92, 0, 0, 82, 83, 65, 49, 0, 8, 0, 0,
            1, 0, 1, 0, 55, -25, -84, 119, 94, 64, 63, 53, 46, 98, 91, -18,
            -101, 18, -56, -87, -116, -72, -98, -18, 22, 31, -83, 27, -29, -52, -116, -27,
            96, -66, -45, -82, 81, 122, -28, -40, 53, 3, -29, -82, -63, -112, 1, 66,
            -25, -70, 115, -107, -59, -115, -8, -87, -96, -118, -58, -30, 113, -11, -51, 48,
            37, 99, 105, -67, 92, -67, -75, 103, 93, -103, -57, -19, 25, 94, -119, 61,
            33, 50, -49, -41, -115, -40, 24, 51, -58, 40, 14, 20, -108, -20, 41, 40,
            22, -108, 80, -43, -23, -61, 32, 31, -69, -32, -78, -31, -94, -87, -67, 105,
            -26, 48, 34, -100, -117, -102, -42, 115, -24, 94, 84, -36, 29, 16, -116, -84,
            -95, -28, -88, 124, 23, 59, -75, 50, 10, 93, -111, 7, 72, -11, 60, 77,
            93, 31, 119, -5, -37, 82, 122, -96, -117, 127, 96, 45, 71, 48, 57, 2,
            -114, 28, -35, -29, -108, 15, 1, -12, 116, 122, 59, 12, -16, 89, -69, 97,
            -4, 127, 121, -77, -16, -51, -54, -14, 24, 39, -94, -7, 117, 20, 120, 89,
            11, -45, 12, 33, 88, 78, -72, -27, -101, -69, -72, -105, 122, 21, 124, -78,
            -110, 98, -2, 92, 69, 0, 114, -84, 61, -9, -120, -71, -62, -127, 12, 88,
            -127, -2, 3, 39, -73, -97, 125, -83, 78, 35, 90, -9, -118, 122, 86, 115,
            -32, 82, -4, 53, 8, -109, 55, -69, -128, 14, 85, 111, 78, -117, -39, 38,
            77, 80, 32, -22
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
