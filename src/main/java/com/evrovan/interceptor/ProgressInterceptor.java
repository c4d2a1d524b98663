/*
 * Lets the call proceed, then swaps the response body for a ProgressResponseBody that reports read
 * progress. For the cast to succeed, the request tag set by BaseRequest must be a RequestOptions.
 */
package com.evrovan.interceptor;

import okhttp3.Interceptor;
import okhttp3.Response;

import com.evrovan.request2.ProgressResponseBody;
import com.evrovan.request2.RequestOptions;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(),
                (RequestOptions) chain.request().tag())).build();
    }
}
