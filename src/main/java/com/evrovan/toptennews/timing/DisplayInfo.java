package com.evrovan.toptennews.timing;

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
     * Returns milliseconds since the stored click time, or -1 when none is stored (stored value
     * 0). Every call also overwrites the stored time with now.
     */
    public static long elapsedSinceLastClick() {
        long durationSinceLastClick = -1;
        long lastClickTime = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Click_Item_Time);
        long currentTime = System.currentTimeMillis();
        if (lastClickTime != 0) {
            durationSinceLastClick = currentTime - lastClickTime;
        }
        // This write happens on every call, so a second call measures from the first call, not
        // from any earlier click.
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Click_Item_Time, currentTime);
        return durationSinceLastClick;
    }
}
