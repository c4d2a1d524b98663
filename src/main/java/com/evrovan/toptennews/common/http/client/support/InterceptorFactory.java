package com.evrovan.toptennews.common.http.client.support;

import com.evrovan.toptennews.common.log.Logger2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The network interceptors every client gets: one that makes successful GET responses without a
 * Cache-Control header cacheable for a short time (so the clients with a Cache reuse them), and one
 * that logs each exchange with its duration.
 */
public final class InterceptorFactory {
    /** Seconds a GET response without its own Cache-Control may be served from the cache. */
    static final int DEFAULT_MAX_AGE = 60;

    private InterceptorFactory() {
    }

    public static Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                if ("GET".equals(request.method()) && response.isSuccessful()
                        && response.header("Cache-Control") == null) {
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=" + DEFAULT_MAX_AGE)
                            .build();
                }
                return response;
            }
        };
    }

    public static class CommonInterceptor implements Interceptor {
        private static final String TAG = "HttpClient";

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long start = System.nanoTime();
            Response response = chain.proceed(request);
            long tookMs = (System.nanoTime() - start) / 1000000L;
            Logger2.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + tookMs + " ms)");
            return response;
        }
    }
}
