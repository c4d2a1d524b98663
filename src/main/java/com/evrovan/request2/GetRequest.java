/*
 * Builds a GET. No body is produced, so prepareRequest hands buildRequest null, and buildRequest
 * switches the shared builder to GET and builds it.
 */
package com.evrovan.request2;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest{

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }


    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return requestBuilder.get().build();
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }
}
