/*
 * Replaces the User-Agent and Host headers on each request with fixed values, whatever the request
 * set.
 */
package com.evrovan.toptennews.common.network.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {
    /**
     * Built once at class load by appending the suffix directly to the http.agent system property;
     * if that property is unset, the string starts with null.
     */
    private static final String userAgent = System.getProperty("http.agent") + "NewsArticle/5.3.2";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request rs = chain.request();
        if (rs != null) {
            return chain.proceed(rs.newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .removeHeader("Host")
                    .addHeader("Host", "ic.snssdk.com").build());
        }
        return chain.proceed(null);
    }
}
