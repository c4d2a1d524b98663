/*
 * Stores key-value settings in one private SharedPreferences file, opened lazily and cached in a
 * static field by the synchronized getPrefs. Each put or remove helper opens an editor and calls
 * commit, which writes before returning. edit2 hands the editor to callers, who must commit or
 * apply it themselves.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences prefs;

    /**
     * The first caller's context opens the file, and later calls ignore their context argument.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = openPrefs(context, "SOGOUPLUS_CONFIG");
        }
        return prefs;
    }

    public static SharedPreferences openPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putLong2(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static long getLong2(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static SharedPreferences.Editor edit2(Context context) {
        return getPrefs(context).edit();
    }

    public static String getString2(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void remove2(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }
}
