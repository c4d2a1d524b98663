/*
 * Static helpers that read and write string and boolean values in one private SharedPreferences
 * file, fetched from the app context on every call. Keys are raw strings, not an enum table.
 */
package com.evrovan.toptennews.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.toptennews.main.SeNewsApplication;

public class CommonPrefs {
    private static String prefsName = "com.evrovan.todayread.commondata";

    public static SharedPreferences getPrefs() {
        return SeNewsApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Every call creates a fresh Editor, so each setter writes exactly one value.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static void setString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(key, value);
            // commit() writes synchronously on the calling thread. Its boolean result is ignored,
            // and exceptions are printed and swallowed, so a failed write goes unnoticed by the
            // caller.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = getPrefs();
        // If the key is absent, defaultValue comes back. A key stored as another type throws
        // ClassCastException, which is not caught here.
        return sp.getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = getPrefs();
        return sp.getString(key, defaultValue);
    }
}
