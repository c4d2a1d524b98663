/*
 * Wraps a response body so that every read through source() is counted and reported. A fractional
 * progress goes to the ResultListener on the reading thread, and a padded byte progress is posted
 * to the ResponseCallback on the Android main thread. Both listeners come from the RequestOptions
 * carried as the request tag.
 */
package com.evrovan.request2;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {


    private final ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private RequestOptions options;

    private Handler handler=new Handler(Looper.getMainLooper());

    public ProgressResponseBody(ResponseBody responseBody, RequestOptions options) {
        this.responseBody = responseBody;
        this.options=options;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is created once and cached, so the running byte count persists across
        // repeated source() calls.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;
            @Override
            public long read(Buffer sink,long byteCount) throws IOException {
                long bytesRead = super.read(sink,byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if(options != null) {
                    if(options.getProgressListener() != null) {
                        notifyProgress(totalBytesRead);
                    }
                    // This is called on every read, including the final one that returns -1. For
                    // example, 450 of 900 bytes gives 0.5.
                    if(options.getCallback() != null) {
                        options.getCallback().onProgress(1.0f * totalBytesRead / responseBody.contentLength(), responseBody.contentLength(), options.getId());
                    }
                }

                return bytesRead;
            }
        };
    }

    private void notifyProgress(final long bytesRead){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Pads the total so the first tenth shows at once and the bar stops at 99%. For a
                // length of 900, total is 1000 and reserved is 100; 450 bytes read gives 550, and
                // a full read is capped at 990. An unknown length of -1 yields a total of -1, so
                // 99 of 100 is reported.
                long total=responseBody.contentLength()*100/90;
                long reseved=total*10/100;
                long progress=bytesRead+reseved;
                //防止当前进度比总大
                if(progress>total*99/100) progress=total*99/100;

                //百分比进度模拟
                if(total>=0&&progress>=0&&progress<=total)
                    //直接进度回调
                    options.getProgressListener().onProgress(progress,total,options.getId());
                else
                    options.getProgressListener().onProgress(99,100,options.getId());
            }
        });

    }
}
