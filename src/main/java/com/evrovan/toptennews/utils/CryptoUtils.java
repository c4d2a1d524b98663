package com.evrovan.toptennews.utils;

import android.util.Base64;

import com.evrovan.toptennews.utils.defake.util.AesCrypto;

/**
 * Text encryption for request parameters: AES of the UTF-8 text with the given key, as Base64.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** Null when the key is not a valid AES key. */
    public static String encrypt(String data, String key) {
        byte[] bytes = AesCrypto.encrypt(data, key);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
