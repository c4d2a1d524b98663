/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and an IV
 * supplied by the caller.
 */
package com.evrovan.passportsdk.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Algorithm {

    //解密数据
    public byte[] decryptAES(byte[] data, byte[] skey, byte[] dataIv) {
        // Any failure, such as a key that is not 16, 24 or 32 bytes, an IV that is not 16 bytes,
        // or bad padding, is printed and gives null, so callers must check for null.
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(skey, "AES");
            // 生成密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(dataIv));

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //AES加密数据
    public byte[] encryptAES(byte[] data, byte[] skey, byte[] dataIv) {

        // Same cipher setup as decryptAES in encrypt mode; output is the input length rounded up
        // to the next multiple of 16, e.g. 20 bytes give 32 and 16 bytes also give 32.
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(skey, "AES");
            // 生成密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(dataIv));

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
