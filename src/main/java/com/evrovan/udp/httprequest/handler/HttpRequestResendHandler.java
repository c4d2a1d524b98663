package com.evrovan.udp.httprequest.handler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to maxRetries times, except when the host is unknown, the TLS
 * handshake failed or the wait was interrupted (a timeout is retried).
 */
public class HttpRequestResendHandler implements HttpRequestRetryHandler {

    private int maxRetries;

    public HttpRequestResendHandler() {
        this(3);
    }

    public HttpRequestResendHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        if (executionCount > maxRetries) {
            return false;
        }
        if (exception instanceof NoHttpResponseException || exception instanceof java.net.SocketTimeoutException) {
            return true;
        }
        if (exception instanceof UnknownHostException || exception instanceof SSLException
                || exception instanceof InterruptedIOException) {
            return false;
        }
        return true;
    }
}
