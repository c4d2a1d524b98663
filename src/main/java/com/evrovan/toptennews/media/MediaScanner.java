/*
 * Adds one saved file to the Android media index and reports completion on the EventBus. startScan
 * opens a MediaScannerConnection, and the scan request is sent only from onMediaScannerConnected,
 * because scanFile needs a live connection. onScanCompleted then disconnects and posts
 * MediaReceiver.SaveSuccessEvent.
 */
package com.evrovan.toptennews.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    File file;
    String mimeType;
    MediaScannerConnection scannerConnection;

    public MediaScanner(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public void startScan(Context context) {
        scannerConnection = new MediaScannerConnection(context, this);
        scannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scannerConnection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        scannerConnection.disconnect();
        EventBus.getDefault().post(new MediaReceiver.SaveSuccessEvent());
    }
}
