package com.evrovan.toptennews.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Checks of what the user allowed the app in the system settings.
 */
public final class AppOpsUtils {
    private AppOpsUtils() {
    }

    /** Whether the user lets the app post notifications. */
    public static boolean isPostNotificationAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
