/*
 * Makes sure each request carries a non-empty User-Agent header. A value the caller already set is
 * kept; otherwise the value fixed at construction is added, escaped once in the constructor so it
 * holds only visible ASCII.
 */
package com.evrovan.toptennews.common.network.interceptor;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/// Designed for sticking http header value based on fallback
public class HeaderFallbackInterceptor implements Interceptor {
    private final String headerName;
    private final String userAgentValue;

    public HeaderFallbackInterceptor(String value) {
        headerName = "User-Agent";
        // An empty or null value falls back to a fixed literal instead of being escaped.
        if (TextUtils.isEmpty(value)) {
            userAgentValue = "http.agent";
        } else {
            userAgentValue = encode(value);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // 优先读取已有的值
        if (originalRequest != null
                && originalRequest.header(headerName) != null
                && !originalRequest.header(headerName).isEmpty()) {
            return chain.proceed(originalRequest);
        }

        // Removing first clears a header that is present but empty, so only one User-Agent
        // remains.
        originalRequest = originalRequest.newBuilder()
                .removeHeader(headerName)
                .addHeader(headerName, userAgentValue).build();

        return chain.proceed(originalRequest);
    }

    // 非可见ASCII字符转义为\\uXXXX形式
    private String encode(String str) {
        StringBuilder buffer = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            char c = str.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                buffer.append(c);
            } else {
                String s = String.format("\\u%04x", (int) c);
                buffer.append(s);
            }
        }
        return buffer.toString();
    }
}
