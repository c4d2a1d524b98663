// Stand-in for the Changyan comment SDK's string helper, kept under its short name h (the SDK is
// not available here): blank means null or only whitespace.
package com.sohu.cyan.android.sdk.util;

public class h {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
