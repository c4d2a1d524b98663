/*
 * Empty callback that ignores every response; HttpRequest uses it when given a null callback.
 */
package com.evrovan.udp.httprequest.core;

/**
 * 回调接口的默认实现
 *
 *
 */
public class HttpRequestCallbackImpl implements HttpRequestCallback {

    public HttpRequestCallbackImpl() {

    }

    public void onResponse(int requestType, String response) {

    }
}
