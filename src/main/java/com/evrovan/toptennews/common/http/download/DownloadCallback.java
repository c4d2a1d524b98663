/*
 * No-op hooks for a download's start, progress, save, cancel and error, so subclasses override
 * only what they need.
 */
package com.evrovan.toptennews.common.http.download;

public class DownloadCallback {
    public void onSuccess() {
    }

    public void onProgress(String md5, int read, int total) {
    }

    public void onSaved(String md5, String savePath, String url) {
    }

    public void onCancel(String md5, boolean byUser) {
    }

    public void onError(String md5) {
    }
}
