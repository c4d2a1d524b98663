/*
 * Wraps android.util.Log so each call logs only when the static level is at or below that call's
 * priority, and returns 0 otherwise.
 */
package com.evrovan.plus.util;

import android.util.Log;

public class LogUtil2 {

    /**
     * With level at ERROR, only the two error methods pass the check, and verbose, debug, info and
     * warn return 0.
     */
    private static int level = Log.ERROR;

    public static int verbose(String tag, String message) {
        if (level <= Log.VERBOSE) {
            return Log.v(tag, message);
        }
        return 0;
    }

    public static int error(String tag, String s, Throwable t) {
        if (level <= Log.ERROR) {
            return Log.e(tag, s, t);
        }
        return 0;
    }

    public static int error(String tag, String message) {
        if (level <= Log.ERROR) {
            return Log.e(tag, message);
        }
        return 0;
    }

    public static int debug(String tag, String message) {
        if (level <= Log.DEBUG) {
            return Log.d(tag, message);
        }
        return 0;
    }

    public static int info(String tag, String message) {
        if (level <= Log.INFO) {
            return Log.i(tag, message);
        }
        return 0;
    }

    public static int warn(String tag, String message) {
        if (level <= Log.WARN) {
            return Log.w(tag, message);
        }
        return 0;
    }
}
