/*
 * Static helpers that read the system brightness mode and level from Settings.System, and set the
 * brightness of one activity window. getBrightness chooses by mode: the raw manual value in manual
 * mode, or a level derived from the auto-adjust setting in automatic mode.
 */
package com.evrovan.toptennews.common.base.brightness;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度工具类
 */
public class BrightnessUtil {

    private static final String TAG = BrightnessUtil.class.getSimpleName();

    /**
     * 当前屏幕是否是自动亮度模式
     */
    public static boolean isAutoBrightness(Context context) {
        try {
            // A missing mode setting counts as manual mode.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取系统屏幕亮度
     */
    public static int getBrightness(Context context) {
        return isAutoBrightness(context) ? getAutoBrightnessLevel(context) :
                getManualBrightness(context);
    }

    /**
     * 获取手动亮度模式下的屏幕亮度
     */
    public static int getManualBrightness(Context context) {
        // Stays 0 if the setting cannot be read.
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 获取自动模式下的屏幕亮度等级
     */
    public static int getAutoBrightnessLevel(Context context) {
        float autoBrightnessAdj = 0;
        try {
            autoBrightnessAdj = Settings.System.getFloat(context.getContentResolver(),
                    "screen_auto_brightness_adj");
        } catch (Exception e) {
        }

        // The mapping is linear: an adjustment of -1 gives 0, 0 gives 112 (112.5 truncated), and 1
        // gives 225. An unreadable setting counts as 0 and also yields 112.
        return (int)(((autoBrightnessAdj + 1) / 2) * 225);

    }

    /**
     * 设置activity window的屏幕亮度
     */

    public static void setWindowBrightness(Activity activity, float screenBrightness) {
        try {
            Window localWindow = activity.getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            // Changes only this window's attributes, not the system setting. The platform scale
            // for screenBrightness is 0 to 1, and a negative value means the window follows the
            // system.
            localLayoutParams.screenBrightness = screenBrightness;
            activity.getWindow().setAttributes(localLayoutParams);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
