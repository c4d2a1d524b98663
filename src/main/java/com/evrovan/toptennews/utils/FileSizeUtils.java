package com.evrovan.toptennews.utils;

import java.util.Locale;

/**
 * Human-readable byte counts: "512B", "1.5K", "23.4M", "1.2G".
 */
public final class FileSizeUtils {
    private FileSizeUtils() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
