package com.evrovan.request2;

import c.y;
import c.z;

import java.util.Map;

public class GetRequest extends BaseRequest{

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }


    @Override
    protected y buildRequest(z requestBody) {
        // requestBody is ignored; buildRequestBody always returns null here.
        return requestBuilder.OQ().OR();
    }

    @Override
    protected z buildRequestBody() {
        return null;
    }
}
