/*
 * Adds an encrypting application interceptor after the base ones and attaches the shared disk
 * cache, giving the client that HttpClientProvider serves as CACHE_LOGGING_CLIENT.
 */
package com.evrovan.toptennews.common.http.cache;

import com.evrovan.toptennews.common.network.interceptor.EncryptingInterceptor;

public class CacheLoggingFactory extends BaseOkHttpFactory {
    @Override
    protected void addInterceptors() {
        super.addInterceptors();
        builder.addInterceptor(new EncryptingInterceptor());
    }

    @Override
    protected void configureClient() {
        super.configureClient();
        builder.cache(getCache());
    }
}
