/*
 * Returns the whole response body as a string, after the base check that throws when parsing runs
 * on the main thread.
 */
package com.evrovan.request.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends ResponseCallback {
    @Override
    public Object parseNetworkResponse(Response response, Call request) throws Exception {
        return parseString(response, request);
    }

    public String parseString(Response response, Call request) throws Exception {
        super.parseNetworkResponse(response, request);
        return response.body().string();
    }
}
