/*
 * Downloads one file to a given directory and name through the FileCallback hooks, mirroring
 * progress into an optional notification and a caller's DownloadCallback. The constructor builds
 * the notification according to the download type and registers it with AppInstallManager under
 * the md5 key. When the body is written, the file can be hashed and compared with the expected
 * md5. On completion the manager entry is set to OnDisk or NoItem, and a saved file is either
 * opened or shown as finished. Errors reset the entry and dismiss the notification.
 */
package com.evrovan.toptennews.common.http.download;

import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import okhttp3.Request;

import com.evrovan.request.callback.FileCallback;
import com.evrovan.util.FileHasher;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.notification.DownloadNotification;
import com.evrovan.toptennews.notification.InstallNotification;
import com.evrovan.toptennews.notification.NotificationCallback;
import com.evrovan.toptennews.notification.NotificationHelper;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.File;

public class DownloadTask extends FileCallback {
    private String md5;
    private String url;
    private boolean showNotification;
    private DownloadCallback callback;
    /**
     * Forces the first progress call through to the notification regardless of elapsed time.
     */
    private boolean firstUpdate = true;

    private DownloadType type;
    private String title;
    private NotificationCallback notification;

    /**
     * Only read in setupNotification, where it is still true, so with showNotification set an
     * UpgradeSelf task always builds a notification.
     */
    private boolean notifyOnStart = true;
    private boolean openOnFinish = false;
    /**
     * Set by onFileDownloaded only when verifyMd5 is true, and read in onDownloadComplete.
     */
    private boolean md5Matched;
    private boolean verifyMd5 = false;
    private long lastUpdateTime;
    public DownloadTask(String path, String filename, DownloadType type, String md5, final String url, String title, DownloadCallback callback, boolean verifyMd5, boolean showNotification, boolean openOnFinish) {
        // directory and fileName are inherited from FileCallback, and onFileDownloaded hashes the
        // file at these two values.
        directory = path;
        fileName = filename;
        this.type = type;
        this.md5 = md5;
        this.url = url;
        this.title = title;
        this.callback = callback;
        this.verifyMd5 = verifyMd5;
        this.showNotification = showNotification;
        this.openOnFinish = openOnFinish;
        setupNotification();
    }

    /**
     * Commercial downloads get an InstallNotification with a random id, and self-upgrades get a
     * DownloadNotification with a fixed id. Both pick a different small icon from API 21 on, and
     * the total is set to 100 for either.
     */
    private void setupNotification() {
        if (showNotification) {
            if (type == DownloadType.CommercialDownload) {
                int iconId = R.drawable.commercial_download_icon;
                if (Build.VERSION.SDK_INT >= 21) {
                    iconId = R.drawable.commercial_download_icon_5;
                }

                RemoteViews remoteViews = DownloadNotification.createRemoteViews(SeNewsApplication.getAppContext(), title, true);

                notification = new InstallNotification(SeNewsApplication.getAppContext(), title, "", "", md5, url, iconId, remoteViews, NotificationHelper.randomId());
                AppInstallManager.getInstance().setNotification(md5, notification);
            } else if (type == DownloadType.UpgradeSelf) {
                int iconId = R.drawable.sg_push_default_small_icon;
                if (Build.VERSION.SDK_INT >= 21) {
                    iconId = R.drawable.sg_push_default_small_icon_6;
                }

                if (notifyOnStart) {
                    RemoteViews remoteViews = DownloadNotification.createRemoteViews(SeNewsApplication.getAppContext(), SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "更新", false);
                    notification = new DownloadNotification(SeNewsApplication.getAppContext(), title, "", "正在下载" + SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain), md5, url, iconId, remoteViews, R.id.notification_update_id);
                    AppInstallManager.getInstance().setNotification(md5, notification);
                }
            }
            notification.setTotalSize(SeNewsApplication.getAppContext(), 100);
        }
    }

    public String getMd5() {
        return md5;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public String getUrl() {
        return url;
    }

    public void registerListener(AppInstallManager.DownloadStatus state) {
        // Looks up the manager entry for this md5 and sets its status; the outcome methods call it
        // with NoItem or OnDisk.
        AppInstallManager.DownloadEntry entry = AppInstallManager.getInstance().getTask(md5);
        AppInstallManager.getInstance().setStatus(entry, state);
    }

    public void cancelNotification() {
        if (notification != null) {
            notification.dismiss(SeNewsApplication.getAppContext(), false);
        }
    }

    @Override
    public void onBefore(Request task, int line) {
        // The callback's onSuccess fires here, when the request starts and before any bytes
        // arrive.
        super.onBefore(task, line);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onProgress(long progress, long total, int id) {
        super.onProgress(progress, total, id);
        if (showNotification && notification != null) {
            // Throttles notification updates to one per 200 ms, except for the first call and the
            // one where progress reaches total. Example: calls at 0, 50, 120 and 260 ms update at
            // 0 and 260. The DownloadCallback still receives every call.
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
            }
            long nowTime = System.currentTimeMillis();
            if (firstUpdate || nowTime - lastUpdateTime > 200 || progress >= total) {
                firstUpdate = false;
                lastUpdateTime = nowTime;
                notification.onProgress(SeNewsApplication.getAppContext(), (int) progress, (int) total);
            }
        }
        if (callback != null) {
            callback.onProgress(md5, (int) progress, (int) total);
        }
    }

    @Override
    public void onError(okhttp3.Call netRequest, Exception e) {
        super.onError(netRequest, e);
        // Dismisses the notification and resets the manager entry to NoItem before the
        // network-error toast and the callback.
        cancelNotification();
        registerListener(AppInstallManager.DownloadStatus.NoItem);
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "网络错误，请重新下载", Toast.LENGTH_LONG).show();
        if (callback != null) {
            callback.onError(md5);
        }
    }

    @Override
    public void onCancel(int id) {
        // Cancelling only shows a toast and tells the callback byUser is true; the notification
        // and manager status are left as they are.
        super.onCancel(id);
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "取消下载", Toast.LENGTH_LONG).show();
        if (callback != null) {
            callback.onCancel(md5, true);
        }
    }

    @Override
    public void onResponseBackground(Object response, int id) {
        onFileDownloaded((File) response, id);
    }

    public void onFileDownloaded(File file, int id) {
        super.onResponseBackground(file, id);
        if (verifyMd5) {
            // Hashes the file at directory/fileName rather than the passed file. The comparison
            // ignores case, so an uppercase expected digest matches a lowercase hash, and a null
            // hash counts as a mismatch.
            String fileMd5Str = FileHasher.md5Hex(new File(directory, fileName));
            if (fileMd5Str != null && fileMd5Str.equalsIgnoreCase(md5)) {
                md5Matched = true;
            } else {
                md5Matched = false;
            }
        }
    }

    @Override
    public void onResponse(Object response, int id) {
        onDownloadComplete((File) response, id);
    }

    public void onDownloadComplete(File file, int id) {
        super.onResponse(file, id);

        // A mismatch resets the entry to NoItem and dismisses the notification, skipping
        // notifyFinished, so the caller gets no onSaved.
        if (verifyMd5 && !md5Matched) {
            ToastCustom.makeText(SeNewsApplication.getAppContext(), "下载文件md5不正确", Toast.LENGTH_SHORT).show();
            cancelNotification();
            registerListener(AppInstallManager.DownloadStatus.NoItem);
        } else {
            // A null file with no md5 failure resets the entry to NoItem, with no toast, callback
            // or notification change.
            if (file == null) {
                registerListener(AppInstallManager.DownloadStatus.NoItem);
            } else {
                registerListener(AppInstallManager.DownloadStatus.OnDisk);
                notifyFinished(file);
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "文件下载成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The callback hears onSaved before the notification changes. With openOnFinish the
     * notification is dismissed and the file opened; otherwise the notification is given the saved
     * path.
     */
    private void notifyFinished(File file) {
        if (callback != null) {
            callback.onSaved(md5, file.getAbsolutePath(), url);
        }
        if (openOnFinish) {
            if (notification != null) {
                notification.dismiss(SeNewsApplication.getAppContext(), false);
            }
            ScreenUtils.openFile(SeNewsApplication.getAppContext(), file.getAbsolutePath());
        } else {
            if (notification != null) {
                notification.finish(SeNewsApplication.getAppContext(), file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onAfter(int line) {
        super.onAfter(line);
    }

    /**
     * Selects the notification style in setupNotification; with showNotification set, each value
     * builds its own kind of notification.
     */
    public enum DownloadType {
        UpgradeSelf,
        CommercialDownload
    }
}
