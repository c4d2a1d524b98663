/*
 * Download notification that, on finish, becomes an install prompt instead of being cancelled.
 * Progress works as in the parent. finish rewrites the already built views to a completed state
 * and points the action button at an install command carrying the package name and APK path. It
 * then re-posts the notification under the same id.
 */
package com.evrovan.toptennews.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evrovan.todayread.R;

import java.util.UUID;

public class InstallNotification extends DownloadNotification {

  public InstallNotification(Context context, String title, String description, String ticker,
                             String downloadKey, String pkgName, int smallIconRes, RemoteViews views,
                             int notifyId) {
    super(context, title, description, ticker, downloadKey, pkgName, smallIconRes, views, notifyId);
  }

  @Override
  public void onProgress(Context context, int curSize, int totalSize) {
    super.onProgress(context, curSize, totalSize);
  }

  @Override
  public void finish(Context context, String filePath) {
    // Relies on notification having been built by setTotalSize. The total is shown in whole MiB,
    // e.g. 10485760 bytes shows "10M".
    notification.contentView.setTextViewText(progressTextId, String.format("%dM (下载完成)", totalSize / 1024 / 1024));
    notification.contentView.setTextViewText(R.id.action_button_text, "立即安装");
    notification.contentView.setInt(R.id.action_button, "setBackgroundResource", R.drawable.notification_bar_btn_complete_bg);

    // getColor with a theme argument exists from API 23 (M); older versions use the
    // single-argument form.
    int textColor = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)  ?
        context.getResources().getColor(R.color.notification_action_complete_text, null) : context.getResources().getColor(R.color.notification_action_complete_text);
    notification.contentView.setInt(R.id.action_button_text, "setTextColor", textColor);

    Intent intent = new Intent(context, NotificationCmdActivity.class);
    intent.setAction("cancel");
    intent.putExtra("key", downloadKey);
    intent.putExtra("pkg_name", pkgName);
    intent.putExtra("apk_file_path", filePath);
    intent.putExtra("notify_id", notifyId);
    // The action string is still "cancel", but this command extra makes NotificationCmdActivity
    // install rather than cancel.
    intent.putExtra("NOTIFICATION_CMD", NotificationCmd.cmd_install_pkg);
    // A random request code keeps this intent from replacing the cancel intent's extras.
    PendingIntent cancelPendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.contentView.setOnClickPendingIntent(R.id.action_button, cancelPendingIntent);

    NotificationManager mNotificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posted even after an earlier dismiss, unlike the parent's progress updates.
    mNotificationManager.notify(notifyId, notification);

  }
}
