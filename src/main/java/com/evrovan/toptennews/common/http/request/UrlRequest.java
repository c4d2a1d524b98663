package com.evrovan.toptennews.common.http.request;

import com.evrovan.callback.FileCallback;
import com.evrovan.toptennews.net.update.UpdateInfo;

/**
 * directory and fileName are inherited fields not set by this constructor.
 */
public class UrlRequest extends FileCallback {
    private UpdateInfo requestParams;

    public UrlRequest(String key, String url, UpdateInfo requestParams) {
        super(key, url);
        this.requestParams = requestParams;
    }

    public String getDirectory() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public UpdateInfo getUpdateInfo() {
        return requestParams;
    }
}
