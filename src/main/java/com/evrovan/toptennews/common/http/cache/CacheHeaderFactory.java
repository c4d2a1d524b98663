package com.evrovan.toptennews.common.http.cache;

import com.evrovan.toptennews.common.network.interceptor.ParamSignInterceptor;

public class CacheHeaderFactory extends BaseOkHttpFactory {
    @Override
    protected void configureClient() {
        super.configureClient();
        // Calls super first so the timeouts and shared interceptors are kept, then adds the shared
        // 10 MiB (10 * 1024 * 1024 = 10485760 bytes) store under cacheDir.
        builder.cache(getCache());
    }

    @Override
    protected void addInterceptors() {
        super.addInterceptors();
        // Added after the base interceptors, so it comes after them in that list.
        builder.addInterceptor(new ParamSignInterceptor());

    }
}
