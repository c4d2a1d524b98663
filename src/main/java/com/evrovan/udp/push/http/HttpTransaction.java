package com.evrovan.udp.push.http;

import android.content.Context;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.prefs.NetFlowManager;

/**
 * An asynchronous request of the push SDK that respects the daily HTTP traffic limit: over the
 * limit nothing is sent and the callback gets -1 at once.
 */
public class HttpTransaction {

    private Context context;
    private HttpRequest request;
    private HttpRequestCallback callback;

    public HttpTransaction(Context context, String url, int requestType, HttpRequestCallback callback) {
        this.context = context;
        this.callback = callback;
        this.request = new HttpRequest(0, requestType, url, callback);
    }

    public void addHeader(String key, String value) {
        request.addHeader(key, value);
    }

    public void addParam(String key, String value) {
        request.addParam(key, value);
    }

    public void execute() {
        // isHttpOverLimit is true while the traffic is still within the limit
        if (!NetFlowManager.getInstance(context).isHttpOverLimit()) {
            callback.onResponse(-1, "netflow_http_over_limit");
            return;
        }
        request.execute();
    }
}
