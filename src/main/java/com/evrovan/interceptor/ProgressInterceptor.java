package com.evrovan.interceptor;

import c.aa;
import c.t;

import com.evrovan.request2.ProgressResponseBody;
import com.evrovan.request2.RequestOptions;

import java.io.IOException;

public class ProgressInterceptor implements t {

    @Override
    public aa a(t.a_2 chain) throws IOException {

        // Swaps in a ProgressResponseBody; the request tag must be null or a RequestOptions, or
        // the cast throws.
        aa originalResponse = chain.d(chain.NU());
        return originalResponse.OV().a(new ProgressResponseBody(originalResponse.OU(),
                (RequestOptions) chain.NU().tag())).OZ();
    }
}
