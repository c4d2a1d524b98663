/*
 * Small text helpers: one measures a sentence-ending mark at the end of a string, and two
 * URL-encode and decode with fallbacks that return the input instead of throwing.
 */
package com.evrovan.toptennews.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {
    /**
     * These are checked in array order, and the first match wins.
     */
    private static final String[] endPunctuations = new String[]{
            "。", "，", "！", "...", "？"
    };

    /**
     * Returns 0 for null, for empty text, or when there is no match. Returns 3 for "..." and 1 for
     * the other marks.
     */
    public static int trailingPunctLength(String text) {
        int len = 0;
        if (TextUtils.isEmpty(text)) return len;

        for(String punct : endPunctuations) {
            if(text.endsWith(punct)){
                len = punct.length();
                break;
            }
        }
        return len;
    }

    public static String urlEncode(String text, String enc) {
        // Null or empty input gives "". An unsupported charset returns the text unencoded.
        if (TextUtils.isEmpty(text)) return "";
        try {
            return URLEncoder.encode(text, enc);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Malformed percent escapes or an unknown charset return the input unchanged.
     */
    public static String urlDecode(String text, String enc) {
        try {
            return URLDecoder.decode(text, enc);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
