package com.evrovan.request.callback;

import c.aa;
import c.e;

import org.json.JSONObject;

public abstract class JsonCallback extends ResponseCallback {
    @Override
    public Object parseNetworkResponse(aa response, e request) throws Exception {
        return parseJson(response, request);
    }

    public JSONObject parseJson(aa response, e request) throws Exception {
        super.parseNetworkResponse(response, request);
        // Throws if the body is not a JSON object, such as a top-level array; the error then goes
        // to onError.
        return new JSONObject(response.OU().string());
    }
}
