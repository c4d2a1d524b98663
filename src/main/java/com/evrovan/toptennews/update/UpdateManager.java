package com.evrovan.toptennews.update;

import android.content.Context;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.http.cache.HttpClientProvider;
import com.evrovan.toptennews.common.http.download.DownloadCallback;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.net.download.FileVerifyTask;
import com.evrovan.toptennews.net.update.UpdateChecker;
import com.evrovan.toptennews.net.update.UpdateInfo;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.utils.prefs.PrefsManager;

/**
 * The app's own upgrade: checks the upgrade service and downloads the new apk, one download at a
 * time, to the app's download folder under the name UpdateInfo.getApkName() + ".apk".
 */
public class UpdateManager {

    private static UpdateManager instance;

    /** The running upgrade download (md5 check of an earlier file, then the transfer), or null. */
    private FileVerifyTask downloadTask;
    private DownloadTask download;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Asks the upgrade service for a newer version; callback gets an update found and then
     * onCheckFinished. An update found by a check the user did not start lights the settings
     * screen's red dot (Conf_Update_RedCircle_Type). With a downloadCallback, an update found on
     * Wi-Fi is downloaded at once without a notification, as the settings screen does on Wi-Fi.
     */
    public void checkUpdate(final UpdateChecker.Callback callback, final boolean userInitiated,
                            final DownloadCallback downloadCallback) {
        UpdateChecker.check(new UpdateChecker.Callback() {
            @Override
            public void onUpdateInfo(UpdateInfo info) {
                if (info != null) {
                    if (!userInitiated) {
                        PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Update_RedCircle_Type, true);
                    }
                    if (downloadCallback != null && NetworkUtils.isWifiConnected(SeNewsApplication.getAppContext())) {
                        download(false, info, false, downloadCallback, DownloadTask.DownloadType.UpgradeSelf);
                    }
                }
                if (callback != null) {
                    callback.onUpdateInfo(info);
                }
            }

            @Override
            public void onCheckFinished() {
                if (callback != null) {
                    callback.onCheckFinished();
                }
            }
        });
    }

    /**
     * Downloads the apk of info, replacing a download still running. A file of the same name whose
     * md5 matches is reported to callback.onSaved at once instead. showNotification shows the
     * download in the notification bar; verifyMd5 checks the downloaded file against info's md5
     * (a mismatch is not reported as saved).
     */
    public void download(boolean showNotification, UpdateInfo info, boolean verifyMd5,
                         DownloadCallback callback, DownloadTask.DownloadType type) {
        cancelDownload();
        Context context = SeNewsApplication.getAppContext();
        AppInstallManager.ensureDownloadDir(context);
        String title = context.getString(R.string.pread_domain) + " " + info.getAppVersion();
        download = new DownloadTask(AppInstallManager.downloadDir, info.getApkName() + ".apk", type,
                info.getMd5(), info.getAppUrl(), title, callback, verifyMd5, showNotification, false);
        downloadTask = new FileVerifyTask(info.getAppUrl(), download);
        downloadTask.execute();
    }

    /**
     * Stops the running download, if any: before its transfer started it never starts; a transfer
     * is cancelled (the partial file is removed and the callback gets onCancel). Its notification
     * is taken down.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(false);
            BaseRequest request = downloadTask.getResult();
            if (request != null) {
                request.cancel(HttpClientProvider.getInstance().getClient(HttpClientProvider.INTERCEPTOR_CLIENT));
            }
            download.cancelNotification();
            downloadTask = null;
            download = null;
        }
    }
}
