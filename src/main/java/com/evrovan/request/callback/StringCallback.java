package com.evrovan.request.callback;

import c.aa;
import c.e;

public abstract class StringCallback extends ResponseCallback {
    @Override
    public Object parseNetworkResponse(aa response, e request) throws Exception {
        return parseString(response, request);
    }

    public String parseString(aa response, e request) throws Exception {
        super.parseNetworkResponse(response, request);
        // Reads the whole body into memory and consumes it, so it cannot be read again.
        return response.OU().string();
    }
}
