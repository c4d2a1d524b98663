package com.evrovan.udp.httprequest.handler;

import com.evrovan.udp.httprequest.async.task.BaseAsyncTask;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.prefs.NetFlowManager;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Sends the request on the given executor and calls back on the main thread with the HTTP status
 * code and the body. The downloaded bytes of GET (10) and POST (11) are recorded by NetFlowManager,
 * as HttpRequest records their uploads.
 */
public class HttpRequestAsyncHandler extends BaseAsyncTask<HttpUriRequest, Void, String> {

    private HttpRequestCallback callback;
    private HttpRequestSyncHandler sender;

    public HttpRequestAsyncHandler(AbstractHttpClient httpClient, HttpContext httpContext,
                                   HttpRequestCallback callback, HttpUriRequest request, int requestType) {
        this.callback = callback;
        this.sender = new HttpRequestSyncHandler(httpClient, httpContext, callback, request, requestType);
    }

    @Override
    protected String doInBackground(HttpUriRequest... requests) {
        sender.send();
        if (sender.getRequestType() != 12 && sender.statusCode != -1) {
            try {
                NetFlowManager.getInstance(null).recordDownload(requests[0].getRequestLine().toString(),
                        sender.responseHeaders, sender.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sender.content;
    }

    @Override
    protected void onPostExecute(String content) {
        callback.onResponse(sender.statusCode, content);
    }
}
