package com.evrovan.toptennews.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which push channel fits the phone: Xiaomi's own push runs on MIUI only.
 */
public final class PushHelper {
    private static Boolean miui;

    private PushHelper() {
    }

    public static synchronized boolean isMIUI() {
        if (miui == null) {
            miui = !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
        }
        return miui;
    }

    static String systemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
