package com.evrovan.toptennews.net.toutiaobase;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptors for requests to the Toutiao hosts.
 */
public final class ToutiaoInterceptors {
    private ToutiaoInterceptors() {
    }

    /**
     * A request sent to an IP that ToutiaoHostProvider resolved from a host name gets that name as
     * its Host header, as the server picks the site by it. Other requests pass unchanged.
     */
    public static Interceptor create() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String host = ToutiaoHostProvider.hostOf(request.url().host());
                if (host != null && request.header("Host") == null) {
                    request = request.newBuilder().header("Host", host).build();
                }
                return chain.proceed(request);
            }
        };
    }
}
