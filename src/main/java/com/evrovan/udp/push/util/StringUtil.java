package com.evrovan.udp.push.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern INTEGER = Pattern.compile("-?\\d{1,9}");

    /** True for a decimal int such as "2" or "-1" (notification priorities run from -2 to 2). */
    public static boolean isNumeric(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }
}
