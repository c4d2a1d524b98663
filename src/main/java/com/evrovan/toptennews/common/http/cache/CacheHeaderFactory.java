package com.evrovan.toptennews.common.http.cache;

import okhttp3.Cache;

import com.evrovan.toptennews.common.network.interceptor.ParamSignInterceptor;

import java.io.File;

public class CacheHeaderFactory extends BaseOkHttpFactory {
    @Override
    protected void configureClient() {
        super.configureClient();
        // Calls super first so the timeouts and shared interceptors are kept, then adds a 10 MiB
        // (10 * 1024 * 1024 = 10485760 bytes) store under cacheDir.
        builder.cache( new Cache(new File(cacheDir), 10 * 1024 * 1024));
    }

    @Override
    protected void addInterceptors() {
        super.addInterceptors();
        // Added after the base interceptors, so it comes after them in that list.
        builder.addInterceptor(new ParamSignInterceptor());

    }
}
