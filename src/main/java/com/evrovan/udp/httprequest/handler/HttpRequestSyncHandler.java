package com.evrovan.udp.httprequest.handler;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs the request on the caller's thread and hands the HTTP status code and the body (UTF-8) to
 * the callback. A request that gets no response reports status -1 with the error text as body.
 */
public class HttpRequestSyncHandler {

    private AbstractHttpClient httpClient;
    private HttpContext httpContext;
    private HttpRequestCallback callback;
    private HttpUriRequest request;
    private int requestType;

    int statusCode;
    String content;
    Header[] responseHeaders;

    public HttpRequestSyncHandler(AbstractHttpClient httpClient, HttpContext httpContext,
                                  HttpRequestCallback callback, HttpUriRequest request, int requestType) {
        this.httpClient = httpClient;
        this.httpContext = httpContext;
        this.callback = callback;
        this.request = request;
        this.requestType = requestType;
    }

    public void execute() {
        send();
        callback.onResponse(statusCode, content);
    }

    /** Sends the request and keeps status, body and response headers. */
    void send() {
        try {
            HttpResponse response = httpClient.execute(request, httpContext);
            statusCode = response.getStatusLine().getStatusCode();
            responseHeaders = response.getAllHeaders();
            HttpEntity entity = response.getEntity();
            content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = -1;
            content = e.toString();
        } catch (RuntimeException e) {
            // a malformed url or host surfaces as IllegalArgument/IllegalState
            e.printStackTrace();
            statusCode = -1;
            content = e.toString();
        }
    }

    int getRequestType() {
        return requestType;
    }
}
