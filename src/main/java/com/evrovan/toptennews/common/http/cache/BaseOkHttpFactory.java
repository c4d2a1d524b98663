/*
 * Builds OkHttpClient instances from one builder that the constructor fills in two steps. First
 * configureClient sets 10-second connect and read timeouts and adds network interceptors. Then
 * addInterceptors adds the header-fallback application interceptor and a progress network
 * interceptor. Subclasses override either step, calling super first, to add signing, encryption or
 * the shared disk cache. Static state holds the cache directory path and one Cache object, and
 * prepareCacheDir must set cacheDir before any subclass calls getCache.
 */
package com.evrovan.toptennews.common.http.cache;

import android.os.Environment;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import com.evrovan.interceptor.ProgressInterceptor;
import com.evrovan.toptennews.common.network.interceptor.HeaderFallbackInterceptor;
import com.evrovan.toptennews.common.http.client.support.InterceptorFactory;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoUserAgent;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BaseOkHttpFactory {

    protected OkHttpClient.Builder builder;
    static String piecesSubdir = "/pieces";
    static String cacheDir;
    private static Cache cache;
    /**
     * Runs the overridable steps during construction, so subclass overrides execute before any
     * subclass field initializers.
     */
    protected BaseOkHttpFactory() {
        initBuilder();
    }

    private void initBuilder() {
        builder = new OkHttpClient.Builder();

        configureClient();
        addInterceptors();
    }

    protected void addInterceptors() {
        // The fallback header value is the platform http.agent property followed directly by the
        // USER_AGENT constant, with no separator added here.
        builder.addInterceptor(new HeaderFallbackInterceptor(System.getProperty("http.agent") + ToutiaoUserAgent.USER_AGENT)).
                addNetworkInterceptor(new ProgressInterceptor());
    }

    protected void configureClient() {
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS).
                readTimeout(10000, TimeUnit.MILLISECONDS);

        builder.addNetworkInterceptor(InterceptorFactory.createInterceptor());
        builder.addNetworkInterceptor(new InterceptorFactory.CommonInterceptor());
    }

    public OkHttpClient getClient() {
        if (builder == null) {
            throw new RuntimeException("Builder 不能为null");
        }

        // Each call builds a new client from the same builder; HttpClientProvider keeps one client
        // per type.
        return builder.build();
    }

    /**
     * The one 10 MiB store under cacheDir that the caching clients share: two Cache instances on one
     * directory would both write its journal.
     */
    static synchronized Cache getCache() {
        // cacheDir must already be set by prepareCacheDir, which the HttpClientProvider
        // constructor calls.
        if (cache == null) {
            cache = new Cache(new File(cacheDir), 10 * 1024 * 1024);
        }
        return cache;
    }

    // Prefers the external cache directory and falls back to the internal one.
    public static void prepareCacheDir() {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {

            File externalCacheDir = SeNewsApplication.getAppContext().getExternalCacheDir();
            if(externalCacheDir != null) {
                cacheDir = externalCacheDir.getPath() + piecesSubdir;
            }
        }

        // Reached when external storage is unusable or getExternalCacheDir returned null; either
        // way the path ends in /pieces, since piecesSubdir carries its own leading slash.
        if(TextUtils.isEmpty(cacheDir)){
            cacheDir = SeNewsApplication.getAppContext().getCacheDir().getPath() + piecesSubdir;
        }

        File file = new File(cacheDir);
        if(!file.exists()) {
            file.mkdirs();
        }

    }
}
