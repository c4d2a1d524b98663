/*
 * Keeps the last touch point and the last item-click time in static, process-wide state. setLast
 * records the point, and the ratio getters divide it by the system display size.
 * elapsedSinceLastClick both reads and replaces the stored click time.
 */
package com.evrovan.toptennews.timing;

import android.content.res.Resources;

import com.evrovan.toptennews.utils.config.AppConfig;

public class DisplayInfo {
    private static int lastX;
    private static int lastY;

    public static void setLast(int x, int y) {
        lastX = x;
        lastY = y;
    }
    public static int getLastX() {
        return lastX;
    }

    public static int getLastY() {
        return lastY;
    }

    /**
     * The last touch point as a fraction of the screen width (0 to 1); 0 before any touch.
     */
    public static float getRatioWidth() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return width > 0 ? lastX / (float) width : 0f;
    }

    /**
     * Same as the width ratio: a touch at y=960 on a 1920-pixel-high display gives 0.5.
     */
    public static float getRatioHeight() {
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return height > 0 ? lastY / (float) height : 0f;
    }


    /**
     * Returns milliseconds since the stored click, or -1 if none is stored, and then stores now.
     * Two calls in quick succession give a value near 0 on the second call.
     */
    public static long elapsedSinceLastClick() {
        long durationSinceLastClick = -1;
        long lastClickTime = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Click_Item_Time);
        long currentTime = System.currentTimeMillis();
        if (lastClickTime != 0) {
            durationSinceLastClick = currentTime - lastClickTime;
        }
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Click_Item_Time, currentTime);
        return durationSinceLastClick;
    }
}
