/*
 * Shows download progress in a custom-layout notification with a cancel action. The constructor
 * prepares a builder with the caller's RemoteViews. setTotalSize builds the notification and
 * attaches a cancel PendingIntent aimed at NotificationCmdActivity. After that, onProgress only
 * rewrites the progress bar and size text before re-posting under notifyId. After dismiss, updates
 * still change the views but are not posted. finish and dismiss both cancel the notification by
 * notifyId.
 */
package com.evrovan.toptennews.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.UUID;

public class DownloadNotification implements NotificationCallback {

  Notification notification;
  int totalSize;
  /**
   * Starts at -1 so the first update, at size 0, is not skipped as unchanged.
   */
  int progress = -1;
  /**
   * Set to true in the constructor, so the notification is only built on a forced update.
   * setTotalSize must therefore run before the first onProgress.
   */
  boolean initialized;
  String pkgName;
  /**
   * Once true, progress updates are no longer posted.
   */
  boolean dismissed;

  NotificationCompat.Builder builder;
  String downloadKey;
  int notifyId;

  int progressBarId;
  int progressTextId;

  public DownloadNotification(Context context, String title, String description, String ticker,
                              String downloadKey, String pkgName, int smallIconRes, RemoteViews views,
                              int notifyId) {
    this.notifyId = notifyId;
    initialized = true;
    progressBarId = R.id.progress_bar;
    progressTextId = R.id.progress_text;
    this.downloadKey = downloadKey;
    this.pkgName = pkgName;

    initBuilder(context, title, description, ticker, smallIconRes);
    builder.setContent(views);
    dismissed = false;
  }

  public static RemoteViews createRemoteViews(Context context, String title, boolean cancelable) {
    RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.notification_updater_layout);
    mContentView.setTextViewText(com.evrovan.todayread.R.id.title, title);
    if (cancelable) {
      mContentView.setViewVisibility(R.id.action_button, View.VISIBLE);
    } else {
      mContentView.setViewVisibility(R.id.action_button, View.GONE);
    }
    return mContentView;
  }

  private void initBuilder(Context context, String title, String description, String ticker, int smallIconRes) {
    builder = new NotificationCompat.Builder(context);
    builder.setContentTitle(title);
    builder.setContentText(description);
    builder.setTicker(ticker);
    builder.setSmallIcon(smallIconRes);
    builder.setWhen(System.currentTimeMillis());
    builder.setColor(0xffff5555);
  }

  private void updateNotification(Context context, int curSize, boolean forceUpdate) {
    // A repeated size is skipped. For example, onProgress(0) right after setTotalSize does
    // nothing.
    if (curSize != progress) {
      if (!initialized || forceUpdate) {
        Intent intent = new Intent(context, NotificationCmdActivity.class);
        intent.setAction("cancel");
        intent.putExtra("key", downloadKey);
        intent.putExtra("notify_id", notifyId);
        intent.putExtra("NOTIFICATION_CMD", NotificationCmd.cmd_cancle_download);
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite another download's extras.
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setProgress(totalSize, curSize, false);
        builder.setDeleteIntent(cancelPendingIntent);

        notification = builder.build();
        // Clearing FLAG_NO_CLEAR lets the user swipe it away, which fires the delete intent and so
        // the cancel command.
        notification.flags &= ~Notification.FLAG_NO_CLEAR;
        notification.contentView.setOnClickPendingIntent(R.id.action_button, cancelPendingIntent);
      }
      notification.contentView.setProgressBar(progressBarId, totalSize, curSize, false);
      // Byte counts are shown as whole MiB by integer division; for example, 5500000 of 10485760
      // shows "5M / 10M".
      String content = String.format("%dM / %dM (正在下载)", curSize / 1024 / 1024, totalSize / 1024 / 1024);
      notification.contentView.setTextViewText(progressTextId, content);

      if (!dismissed) {
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyId, notification);
      }
      // The size is recorded even when dismissed, so the same size is not reprocessed later.
      progress = curSize;
    }
  }


  @Override
  public void setTotalSize(Context context, int totalSize) {
    this.totalSize = totalSize;
    updateNotification(context, 0, true);
  }

  @Override
  public void finish(Context context, String filePath) {
    NotificationManager mNotificationManager =
        (NotificationManager) SeNewsApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancel(notifyId);
  }

  @Override
  public void dismiss(Context context, boolean cancelDownload) {
    NotificationManager mNotificationManager =
        (NotificationManager) SeNewsApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // cancelDownload is not read here; the flag stops later progress posts.
    dismissed = true;
    mNotificationManager.cancel(notifyId);
  }

  @Override
  public void onProgress(Context context, int curSize, int totalSize) {
    // A changed total replaces the stored one without rebuilding. The next view update uses it for
    // the progress bar and text.
    if (this.totalSize != totalSize) {
      this.totalSize = totalSize;
    }
    updateNotification(context, curSize, false);
  }
}
