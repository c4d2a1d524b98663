/*
 * Watches the brightness mode, the manual brightness value and the screen_auto_brightness_adj
 * setting through one ContentObserver, and logs which kind of change happened. The singleton comes
 * from a lazily loaded holder class. init must run first, because it registers the observer and
 * stores the application context that onChange passes to BrightnessUtil.isAutoBrightness.
 */
package com.evrovan.toptennews.common.base.brightness;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.evrovan.toptennews.common.log.Logger2;

import java.util.HashSet;
import java.util.Set;

/**
 * 屏幕亮度观察者
 *
 */
public class BrightnessObserver {

    private static final String TAG = BrightnessObserver.class.getSimpleName();

    private final Uri modeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri autoAdjUri = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * Set after a successful registration, so that repeated init calls do not register again.
     */
    private boolean registered = false;
    private Context applicationContext = null;

    public void init(Context context) {
        registerObservers(context);
    }

    public static BrightnessObserver getInstance() {
        return BrightnessHolder.instance;
    }

    private Set<Object> observers = new HashSet<Object>();
    /**
     * Created during field initialization, so its Handler binds to the looper of the thread that
     * builds the singleton, and onChange runs on that thread.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Routing the one-argument form here with a null uri makes every equals check fail, so
            // such changes reach the last branch.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (!selfChange) {
                // A brightness value change counts as manual only while auto mode is off, and an
                // adjustment change counts only while auto mode is on; anything else falls to the
                // final branch.
                if (modeUri.equals(uri)) {
                    Logger2.d(TAG, "亮度模式改变");
                } else if (brightnessUri.equals(uri) && !BrightnessUtil.isAutoBrightness(applicationContext)) {
                    Logger2.d(TAG, "亮度模式为手动模式 值改变");
                } else if (autoAdjUri.equals(uri) && BrightnessUtil.isAutoBrightness(applicationContext)) {
                    Logger2.d(TAG, "亮度模式为自动模式 值改变");
                } else {
                    Logger2.d(TAG, "亮度调整，其他");
                }
            }
        }
    };

    private void registerObservers(Context context) {
        try {
            applicationContext = context.getApplicationContext();
            if (observer != null && !registered) {
                ContentResolver cr = context.getContentResolver();
                // Removes any earlier registration of the same observer first. Exceptions are
                // swallowed, and registered then stays false.
                cr.unregisterContentObserver(observer);
                cr.registerContentObserver(modeUri, false, observer);
                cr.registerContentObserver(brightnessUri, false, observer);
                cr.registerContentObserver(autoAdjUri, false, observer);
                registered = true;
            }
        } catch (Exception ignored) {
        }
    }

    private static class BrightnessHolder {
        private static BrightnessObserver instance = new BrightnessObserver();
    }
}
