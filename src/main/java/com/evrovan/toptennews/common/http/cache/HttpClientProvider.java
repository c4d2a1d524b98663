/*
 * Hands out one lazily built OkHttpClient per integer type, each from its own factory subclass,
 * and keeps them in static fields so every caller asking for a type shares the same client. The
 * singleton's constructor prepares the cache directory first, which the two caching factories rely
 * on through BaseOkHttpFactory.getCache.
 */
package com.evrovan.toptennews.common.http.cache;

import okhttp3.OkHttpClient;

public class HttpClientProvider {
    private static volatile HttpClientProvider instance;
    public static final int CACHE_LOGGING_CLIENT = 3;
    public static final int CACHE_HEADER_CLIENT = 2;
    public static final int INTERCEPTOR_CLIENT = 1;
    public static final int DEFAULT_CLIENT = 4;

    private static OkHttpClient interceptorClient;

    private static OkHttpClient cacheHeaderClient;
    private static OkHttpClient cacheLoggingClient;
    private static OkHttpClient defaultClient;

    private HttpClientProvider() {
        BaseOkHttpFactory.prepareCacheDir();
    }
    
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * constructed instance, and the second check under the lock stops two threads from both
     * constructing it.
     */
    public static HttpClientProvider getInstance() {
        if(instance == null) {
            synchronized (HttpClientProvider.class) {
                if(instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }

        return instance;
    }

    /**
     * Maps a type constant to its lazy getter. For example, getClient(2) builds the
     * CacheHeaderFactory client once and returns that same object on later calls. Any value
     * outside 1 to 4 throws IllegalArgumentException.
     */
    public synchronized OkHttpClient getClient(int clientType) {
        OkHttpClient client = null;
        switch (clientType) {
            case CACHE_LOGGING_CLIENT:
                client = getCacheLoggingClient();
                break;
            case CACHE_HEADER_CLIENT:
                client = getCacheHeaderClient();
                break;
            case INTERCEPTOR_CLIENT:
                client = getInterceptorClient();
                break;
            case DEFAULT_CLIENT:
                client = getDefaultClient();
                break;
            default:
                throw new IllegalArgumentException("不支持获取此类型的OkHttpClient");
        }

        return client;
    }

    private synchronized OkHttpClient getInterceptorClient() {
        if(interceptorClient == null) {
            interceptorClient = new InterceptorClientFactory().getClient();
        }
        return interceptorClient;
    }

    private synchronized OkHttpClient getCacheHeaderClient() {
        if(cacheHeaderClient == null) {
            cacheHeaderClient = new CacheHeaderFactory().getClient();
        }
        return cacheHeaderClient;
    }

    private synchronized OkHttpClient getCacheLoggingClient() {
        if(cacheLoggingClient == null) {
            cacheLoggingClient = new CacheLoggingFactory().getClient();
        }
        return cacheLoggingClient;
    }

    private synchronized OkHttpClient getDefaultClient() {
        if(defaultClient == null) {
            defaultClient = new DefaultClientFactory().getClient();
        }
        return defaultClient;
    }

}
