/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding, using the key string's UTF-8 bytes
 * directly as the AES key, so they must be 16, 24 or 32 bytes long; on any failure it prints a
 * stack trace and returns null.
 */
package com.evrovan.toptennews.utils.defake.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
	
	public static byte[] encrypt(String text, String key) {
		byte[] aesData = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
			aesData = cipher.doFinal(text.getBytes("utf-8"));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return aesData;
	}
}
