/*
 * Static helpers that build and post notifications with shared defaults. Each show method starts
 * from buildDefaultNotification, which fixes the accent colour and delegates to buildNotification
 * for the title, text, icon, tap intent, auto-cancel, maximum priority and the caller's defaults.
 * It then adds a large icon, a custom content view or a big expanded view, sets or clears the
 * no-clear flag and posts under the caller's id. Posting replaces any notification already shown
 * with that id.
 */
package com.evrovan.toptennews.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationHelper {

    private static NotificationCompat.Builder buildNotification(Context context, String title, String summary, String ticker,
                                                                int color, int smallicon, int defaults, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(summary);
        builder.setColor(color);
        builder.setSmallIcon(smallicon);
        builder.setWhen(System.currentTimeMillis());
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        builder.setTicker(ticker);
        // Highest priority, so it ranks first on platform versions that order by priority.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(defaults);
        return builder;
    }

    public static NotificationCompat.Builder buildDefaultNotification(Context context, String title, String summary, String ticker,
                                                                      int smallicon, int defaults, PendingIntent intent) {
        // ARGB accent colour shared by all three show methods.
        int color = 0xffff5555;
        return NotificationHelper.buildNotification(context, title, summary, ticker, color, smallicon, defaults, intent);
    }

    public static void showNotificationWithBitmap(Context context, String title, String summary, String ticker,
                                                  int smallicon, int defaults, Bitmap bitmap, PendingIntent intent,
                                                  boolean freeze, int id) {
        NotificationCompat.Builder builder = NotificationHelper.buildDefaultNotification(context, title, summary, ticker, smallicon, defaults, intent);
        // A null bitmap leaves the notification without a large icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        Notification notification = builder.build();
        // freeze false makes the notification sticky with FLAG_NO_CLEAR; freeze true clears that
        // flag so the user can swipe it away.
        if (!freeze) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags &= (~Notification.FLAG_NO_CLEAR);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
    }

    public static void showNotificationWithViews(Context context, String title, String summary, String ticker,
                                                 int smallicon, int defaults, PendingIntent intent,
                                                 RemoteViews remoteViews, boolean freeze, int id) {
        NotificationCompat.Builder builder = NotificationHelper.buildDefaultNotification(context, title, summary, ticker, smallicon, defaults, intent);
        // A null remoteViews keeps the standard title and text layout.
        if (remoteViews != null) {
            builder.setContent(remoteViews);
        }
        Notification notification = builder.build();
        // Same freeze rule as above.
        if (!freeze) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags &= (~Notification.FLAG_NO_CLEAR);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public static void showBigNotification(Context context, String title, String summary, String ticker,
                                           int smallicon, int defaults, PendingIntent intent,
                                           RemoteViews remoteViews, boolean freeze, int id) {
        NotificationCompat.Builder builder = NotificationHelper.buildDefaultNotification(context, title, summary, ticker, smallicon, defaults, intent);
        Notification notification = builder.build();

        // Only the expanded view is replaced, set on the built Notification. The collapsed view
        // stays standard; bigContentView needs API 16.
        notification.bigContentView = remoteViews;

        // Same freeze rule as above.
        if (!freeze) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags &= (~Notification.FLAG_NO_CLEAR);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
    }

    public static int randomId() {
        // Returns a pseudo-random id in 0..99999. Two equal ids mean the later notification
        // replaces the earlier one.
        return (int) (Math.random() * 100000);
    }
}
