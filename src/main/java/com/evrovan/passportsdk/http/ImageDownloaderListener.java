package com.evrovan.passportsdk.http;

/** Result of an ImageDownloadTask: the decoded Bitmap, or a failure with its message. */
public interface ImageDownloaderListener {

    void onSucc(Object bitmap);

    void onFail(int code, String msg);
}
