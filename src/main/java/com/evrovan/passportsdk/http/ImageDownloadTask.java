/*
 * Downloads an image in the background, decodes it to a Bitmap and reports the outcome to a
 * listener. doInBackground builds one HTTP client with 10-second timeouts and tries the GET up to
 * five times. It returns on the first response that has a body, even when decoding that body gives
 * null. onPostExecute then calls onSucc with the bitmap, or onFail with code 0 and the message
 * given to the constructor.
 */
package com.evrovan.passportsdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.plus.SogouPlus;
import com.evrovan.udp.httprequest.async.task.BaseAsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 图片下载类
 */

public class ImageDownloadTask extends BaseAsyncTask<Object, Object, Object> {

    private ImageDownloaderListener listener;
    private String failMessage;
    private String url;
    /**
     * Used for the connection-pool wait, the socket read and the connect timeout alike, so each of
     * these can take up to 10000 ms per attempt.
     */
    private int timeoutMs = 10000;

    /**
     * failMessage is passed to onFail unchanged; with a null listener nothing is reported.
     */
    public ImageDownloadTask(String url, ImageDownloaderListener listener, String failMessage) {
        this.url = url;
        this.failMessage = failMessage;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // A null or empty url skips the download, so the task ends with a null result and
        // onPostExecute reports failure.
        if (!TextUtils.isEmpty(url)) {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                ConnManagerParams.setTimeout(httpParams, timeoutMs);
                ConnManagerParams.setMaxTotalConnections(httpParams, 10);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

                HttpGet get = new HttpGet(url);
                DefaultHttpClient client = new DefaultHttpClient();
                client.setParams(httpParams);

                //同步下载，最多尝试5次
                for (int i = 0; i < 5; i++) {
                    // ClientProtocolException and IOException end only the current attempt and the
                    // loop goes on; after five failed attempts the method falls through and
                    // returns null.
                    try {
                        HttpResponse response = client.execute(get);
                        if ((response != null) && (response.getEntity() != null)) {
                            // Reads the whole body into memory before decoding; decodeByteArray
                            // gives null for bytes it cannot decode, and that null is returned
                            // without another attempt.
                            byte[] byteArr = EntityUtils.toByteArray(response.getEntity());
                            if (byteArr != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
                                return bitmap;
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        SogouPlus.onException(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        SogouPlus.onException(e);
                    }
                }
            } catch (Exception e) {
                // Other exceptions, e.g. from an invalid url passed to HttpGet, end the task with
                // a null result.
                e.printStackTrace();
                SogouPlus.onException(e);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            // A null result covers every failure above: no url, five failed attempts, or bytes
            // that could not be decoded.
            if (result == null) {
                listener.onFail(0, failMessage);
            } else {
                listener.onSucc(result);
            }
            super.onPostExecute(result);
        }
    }
}
