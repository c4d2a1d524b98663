/*
 * Caches the system auto-rotate switch (ACCELEROMETER_ROTATION) in a lazily created singleton.
 * init reads the current value and registers a ContentObserver that rereads it on every change.
 * isRotationEnabled therefore returns the latest value without querying Settings, and returns true
 * before init.
 */
package com.evrovan.toptennews.common.base.rotation;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * 设置屏幕旋转设置
 */
public class RotationSetting {

    public static RotationSetting getInstance() {
        return RotationHolder.instance;
    }

    private RotationSetting() {}

    private static class RotationHolder {
        private static RotationSetting instance =
                new RotationSetting();
    }

    private boolean rotationEnabled = true;

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    private Context mContext;

    /**
     * A missing setting reads as 0, meaning disabled, while an exception keeps the default of
     * true.
     */
    private boolean readRotationSetting() {
        boolean rotationEnabled = true;
        try {
            rotationEnabled = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
        } catch (Exception e) {
        }
        return rotationEnabled;
    }

    public void init(Context context) {
        try {
            mContext = context;
            rotationEnabled = readRotationSetting();
            // Registers on the application context's resolver with a Handler bound to the calling
            // thread's looper, so onChange runs on that thread. Later reads use mContext as it was
            // passed.
            context.getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                            false, new SettingObserver(new Handler()));
        } catch(Exception e) {
        }
    }

    public class SettingObserver extends ContentObserver {

        public SettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            rotationEnabled = readRotationSetting();
        }
    }
}
