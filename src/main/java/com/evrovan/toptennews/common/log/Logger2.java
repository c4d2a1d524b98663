package com.evrovan.toptennews.common.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * log辅助类
 */
public final class Logger2 {

    public static void v(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable t) {
    }

    public static void i(String tag, String msg) {
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return println(Log.ERROR, tag, msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        return println(Log.ERROR, tag, msg + '\n' + getStackTraceString(t));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Only a priority below Log.VERBOSE is dropped and returns 0. A null or empty message is
     * logged as "" because Log.println rejects a null message.
     */
    public static int println(int priority, String tag, String msg) {
        return priority >= Log.VERBOSE ? Log.println(priority, tag, TextUtils.isEmpty(msg) ? "" : msg) : 0;
    }
}
