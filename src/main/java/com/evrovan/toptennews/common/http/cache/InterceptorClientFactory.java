/*
 * Base client plus a parameter-signing application interceptor, without the disk cache; served as
 * INTERCEPTOR_CLIENT.
 */
package com.evrovan.toptennews.common.http.cache;

import com.evrovan.toptennews.common.network.interceptor.ParamSignInterceptor;

public class InterceptorClientFactory extends BaseOkHttpFactory {
    @Override
    protected void addInterceptors() {
        super.addInterceptors();
        builder.addInterceptor(new ParamSignInterceptor());
    }
}
