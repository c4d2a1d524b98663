/*
 * Events a download notification receives: the total size first, then progress, then either finish
 * with the file path or dismiss.
 */
package com.evrovan.toptennews.notification;

import android.content.Context;

public interface NotificationCallback {

  void setTotalSize(Context context, int totalSize);

  void onProgress(Context context, int curSize, int totalSize);

  void finish(Context context, String filePath);

  void dismiss(Context context, boolean cancelDownload);
}
