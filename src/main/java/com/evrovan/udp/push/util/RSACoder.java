package com.evrovan.udp.push.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the app and package lists sent to the push server. PUBLIC_KEY is this
 * project's own 2048-bit key (X.509, Base64); the push server (here the stand-in) holds the
 * private half.
 */
public class RSACoder {

    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnabDVR6AYgNKbz33C01uSGVj3vAuVzdHlKDuHi9RhJQSuOkbEqMKUC4IWJv01fdbzA5Bib+bSYPMN09TWkf5ZJYaGQGQHbAYwnp5VjTHfv5Z+J/gmKz7q2qCbDNnQANFBvxch74Gp4MZr9ZyAXJdwtwjC0UEp5MZE0HV31R0foRrhNiZKM08ltHxgOZubvqsty038VkORSIRM0Xd83zZC0MSqqwFIePuf8GYq1SpSaEzYSD3Rb+WML8WfK7xzwRqEtj/TQMDY1bqQhMJLaQyah/fVO/4FNJI4Ovgj2rrHIyy0aDmg7kbGXwwS6M7ybA6NnmXUZ+C3jymXiS55PsxAwIDAQAB";

    /**
     * Encrypts data with the Base64 X.509 public key, RSA/ECB/PKCS1Padding in blocks of at most
     * 245 bytes, and returns the joined cipher blocks in Base64; null when it fails.
     */
    public static String encrypt(byte[] data, String key) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += 245) {
                out.write(cipher.doFinal(data, offset, Math.min(245, data.length - offset)));
            }
            return Base64.encode(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
