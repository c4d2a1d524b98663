/*
 * Receives an int code and the response text for a finished request.
 */
package com.evrovan.udp.httprequest.core;

/**
 * 回调接口
 */
public interface HttpRequestCallback {
    public void onResponse(int requestType, String response);
}
