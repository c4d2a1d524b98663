/*
 * Reads values from the application's manifest meta-data bundle and checks permissions. The bundle
 * is loaded on the first getter call and kept in a static field that later calls reuse. If the
 * lookup fails or the app has no meta-data, the field stays null and the load is tried again on
 * the next call. Both getters fall back to the caller's default when the bundle or key is missing.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppMetaData {
    private static final String TAG = AppMetaData.class.getCanonicalName();
    private static Bundle metaData;

    public static int getMetaInt(Context context, String key) {
        return getMetaInt(context, key, 0);
    }

    public static int getMetaInt(Context context, String key, int defaultValue) {
        loadMetaData(context);
        // Bundle.getInt also returns the default when the key is absent.
        return metaData != null ? metaData.getInt(key, defaultValue) : defaultValue;
    }

    public static String getMetaString(Context context, String key) {
        return getMetaString(context, key, null);
    }

    public static String getMetaString(Context context, String key, String defaultValue) {
        loadMetaData(context);
        if (metaData != null) {
            // Found values are trimmed, so " abc " yields "abc". A missing key is logged as an
            // error before the default is returned.
            String value = metaData.getString(key);
            if (value != null) {
                return value.trim();
            }
        }
        Log.e(TAG, key + " not found in metaData");
        return defaultValue;
    }

    private static void loadMetaData(Context context) {
        if (metaData == null) {
            Bundle bundle = null;
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                bundle = ai.metaData;
            } catch (Exception e) {
                Log.e(TAG, "Can not get metaData", e);
            }
            metaData = bundle;
        }
    }

    public static boolean hasPermission(final Context context, final String permissionName) {
        boolean ret = false;
        try {
            final int result = context.checkCallingOrSelfPermission(permissionName);
            // Only an explicit PERMISSION_DENIED counts as refused, and an exception leaves the
            // result false.
            ret = (result != PackageManager.PERMISSION_DENIED);
        } catch (Exception e) {
            Log.e(TAG, "Check permission failed.", e);
        }
        return ret;
    }

}
