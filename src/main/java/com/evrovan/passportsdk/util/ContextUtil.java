package com.evrovan.passportsdk.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The process's Application for code that has no Context handed in (EncryptTool's static
 * setup); null while no application is running.
 */
public class ContextUtil {

    public static Context getAppContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
