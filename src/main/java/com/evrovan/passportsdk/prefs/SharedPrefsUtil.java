/*
 * Static helpers that read and write Android SharedPreferences. Some work on an already opened
 * SharedPreferences or Editor; others open a file named package name plus "." plus a given file
 * name, the same naming the prefs classes here use. Each write helper commits synchronously and
 * ignores commit's result, and returns early without touching storage when a required argument is
 * null or the key is empty.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences相关操作工具
 */
public class SharedPrefsUtil {

    public static String getPrefString(SharedPreferences preferences, String key, String defaultStr) {
        // A null preferences object or an empty key returns "" rather than defaultStr; a key that
        // is simply absent returns defaultStr as passed, which may be null.
        if(preferences == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String returnStr = preferences.getString(key, defaultStr);
        return returnStr;
    }

    public static void putPrefString(Context context, String fileName, String key, String value) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return;
        Context appContext = context.getApplicationContext();
        // The name is built the same way UserInfoPreferences builds its own file name, so a write
        // here lands in the same file its cached Editor writes to.
        SharedPreferences preferences = appContext.getSharedPreferences(context.getPackageName() + "." + fileName, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    public static void putPrefBoolean(Context context, String fileName, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return;
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(context.getPackageName() + "." + fileName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }

    public static void clearEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            // clear() followed by commit removes every key in the editor's file, not only values
            // put through this editor.
            editor.clear().commit();
        }
    }

    public static void putEditorString(SharedPreferences.Editor editor, String key, String value) {
        if (editor == null || TextUtils.isEmpty(key)) return;
        editor.putString(key, value).commit();
    }

    public static void putEditorValues(SharedPreferences.Editor editor, Map<String, Object> valueMap) {
        // A null or empty map writes nothing and commits nothing.
        if (editor != null && valueMap != null && valueMap.size() > 0) {
            Set<String> keySet = valueMap.keySet();
            Object value;
            for (String key : keySet) {
                value = valueMap.get(key);
                // Only String, Long, Integer, Boolean and Float values are written; other types
                // and null are skipped silently, and all puts go out in the one commit below.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }
            }
            editor.commit();
        }
    }

    public static void putPrefStringChecked(Context context, String fileName, String key, String value) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return;
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(context.getPackageName() + "." + fileName, Context.MODE_PRIVATE);
        // Performs the same steps as putPrefString.
        preferences.edit().putString(key, value).commit();
    }

    public static String getPrefStringOr(Context context, String fileName, String key, String defVal) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return defVal;
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(context.getPackageName() + "." + fileName, Context.MODE_PRIVATE);
        String v = preferences.getString(key, null);
        // 存储值为空时返回默认值
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        return defVal;
    }

}
