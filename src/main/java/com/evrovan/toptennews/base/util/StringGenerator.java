package com.evrovan.toptennews.base.util;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, used as one-off request ids.
 */
public class StringGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns length characters drawn independently from CHARS; a length of 0 or less gives "".
     */
    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; ++i) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
