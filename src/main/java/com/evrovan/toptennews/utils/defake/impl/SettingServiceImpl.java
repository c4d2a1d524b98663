package com.evrovan.toptennews.utils.defake.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.toptennews.utils.defake.api.SettingStore;

/**
 * Stores defake settings as longs in a private SharedPreferences file named after this class.
 */
public class SettingServiceImpl implements SettingStore {

    private static final String PREFS_NAME = SettingServiceImpl.class.getName();

    private SharedPreferences prefs;

    public SettingServiceImpl(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public void setLong(String key, long value) {
        // commit() writes synchronously, so the value is on disk when setLong returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
