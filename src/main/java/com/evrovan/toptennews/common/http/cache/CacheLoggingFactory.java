package com.evrovan.toptennews.common.http.cache;

import c.c_2;

import com.evrovan.toptennews.common.network.interceptor.EncryptingInterceptor;

import java.io.File;

public class CacheLoggingFactory extends BaseOkHttpFactory {
    @Override
    protected void addInterceptors() {
        super.addInterceptors();
        // Added after the base interceptors, so it comes after them in that list.
        builder.a(new EncryptingInterceptor());
    }

    @Override
    protected void configureClient() {
        super.configureClient();
        // Same 10 MiB store under cacheDir as CacheHeaderFactory.
        builder.a( new c_2(new File(cacheDir), 10 * 1024 * 1024));
    }
}
