/*
 * Travels as the request tag to ProgressResponseBody. It carries the ResponseCallback for
 * main-thread progress, the ResultListener for fractional progress, and the request id set by
 * BaseRequest's constructor. A null listener simply skips that kind of report.
 */
package com.evrovan.request2;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;

public class RequestOptions {
    private ResponseCallback progressListener;
    private ResultListener callback;
    private int id;

    public RequestOptions(){

    }



    public RequestOptions(ResponseCallback progressListener, ResultListener callback) {
        this.progressListener = progressListener;
        this.callback = callback;
    }

    public ResponseCallback getProgressListener() {
        return progressListener;
    }

    public ResultListener getCallback() {
        return callback;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
