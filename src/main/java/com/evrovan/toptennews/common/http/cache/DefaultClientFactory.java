/*
 * Adds the user-agent and ToutiaoInterceptors application interceptors in configureClient, which
 * runs before addInterceptors, so they precede the base header-fallback interceptor in the chain.
 */
package com.evrovan.toptennews.common.http.cache;

import com.evrovan.toptennews.common.network.interceptor.UserAgentInterceptor;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoInterceptors;

public class DefaultClientFactory extends BaseOkHttpFactory {
    @Override
    protected void configureClient() {
        super.configureClient();
        builder.addInterceptor(new UserAgentInterceptor()).addInterceptor(ToutiaoInterceptors.create());

    }
}
