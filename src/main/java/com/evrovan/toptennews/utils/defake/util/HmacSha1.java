/*
 * Computes HMAC-SHA1 over the given bytes, using the UTF-8 bytes of the string argument as the
 * key, and returns the 20-byte digest; on any failure it prints a stack trace and returns null.
 */
package com.evrovan.toptennews.utils.defake.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1 {

    public static byte[] hmacSha1(String encryptText,byte[] plainText) {
        byte [] rawHmac = null;
        try {
            byte[] encryptKey = encryptText.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(encryptKey, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            rawHmac = mac.doFinal(plainText);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rawHmac;
    }
}
