/*
 * Runs as an AsyncTask in one of two modes chosen by the constructor: a DownloadTask with its URL,
 * or a UrlRequest whose UpdateInfo carries the expected hash. When the file matches, onVerified
 * hands the path to the DownloadTask callback or posts the UrlRequest on EventBus. On a mismatch
 * it starts a BaseRequest, and getResult exposes that request so AppInstallManager can cancel it.
 */
package com.evrovan.toptennews.net.download;

import android.os.AsyncTask;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.http.download.DownloadCallback;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.http.request.UrlRequest;
import com.evrovan.toptennews.net.update.UpdateInfo;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks the MD5 of an already downloaded file; when it does not match,
 * the download is started.
 */
public class FileVerifyTask extends AsyncTask<Object, Object, Boolean> {
    private BaseRequest result;
    private DownloadTask request;
    private String url;
    private UrlRequest item;
    private String md5;
    private String dir;
    private String fileName;
    private DownloadCallback listener;
    private String packageName;
    private UpdateInfo source;

    @Override
    protected Boolean doInBackground(Object... params) {
        return verify(params);
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        onVerified(valid);
    }

    /**
     * DownloadTask mode: the URL is used both for the download request and as the package name
     * passed to the callback.
     */
    public FileVerifyTask(String url, DownloadTask request) {
        this.url = url;
        this.request = request;
    }

    /**
     * UrlRequest mode: the download URL comes from the item's UpdateInfo.
     */
    public FileVerifyTask(UrlRequest DownloadViewItem) {
        this.item = DownloadViewItem;
    }

    private boolean matchesMd5(String md5, String dir, String fileName) {
        String filsMd5 = ScreenUtils.getFileMd5(new File(dir, fileName));
        // A null expected hash never matches; the comparison ignores letter case.
        return md5 != null && md5.equalsIgnoreCase(filsMd5);
    }

    /**
     * Stays null until onVerified sends a download, and also when the file already matches.
     */
    public BaseRequest getResult() {
        return result;
    }

    /**
     * Sets md5, dir and fileName on the background thread; onVerified reads them later on the main
     * thread, which AsyncTask runs after doInBackground returns.
     */
    protected Boolean verify(Object... params) {
        boolean valid = false;
        if (request != null) {
            md5 = request.getMd5();
            dir = request.getDirectory();
            fileName = request.getFileName();
            valid = matchesMd5(md5, dir, fileName);
        } else if (item != null) {
            // Without UpdateInfo, md5 stays null and the check fails, and onVerified then sends no
            // download either, because its item branch requires source.
            source = item.getUpdateInfo();
            if (source != null) {
                md5 = source.getMd5();
            }
            dir = item.getDirectory();
            fileName = item.getFileName();
            valid = matchesMd5(md5, dir, fileName);
        }
        return valid;
    }

    protected void onVerified(Boolean valid) {
        if (valid) {
            // A DownloadTask without a callback reports nothing on a match, since item is null in
            // that mode.
            if (request != null && request.getCallback() != null) {
                request.cancelNotification();
                listener = request.getCallback();
                packageName = request.getUrl();
                String filePath = new File(dir, fileName).getAbsolutePath();
                if (listener != null) {
                    listener.onSaved(md5, filePath, packageName);
                }
            } else if (item != null) {
                // Sets the item's state, result file and id, then posts the item itself for
                // EventBus subscribers.
                item.state = 2;
                item.mResult = new File(dir, fileName);
                item.mId = -1;
                EventBus.getDefault().post(item);
            }
        }
        // A mismatch downloads again using the same DownloadTask or item as the response listener;
        // this is the request getResult then returns.
        if (!valid && request != null) {
            result = new BaseRequest(url, request);
            result.sendAsyncWithoutTag();
        } else if (!valid && item != null && source != null) {
            result = new BaseRequest(source.getAppUrl(), item);
            result.sendAsyncWithoutTag();
        }
    }
}
