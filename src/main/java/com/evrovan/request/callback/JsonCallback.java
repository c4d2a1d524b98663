/*
 * Parses the whole response body as one org.json object. Text that is not a JSON object throws
 * JSONException, which execute reports through postError.
 */
package com.evrovan.request.callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback extends ResponseCallback {
    @Override
    public Object parseNetworkResponse(Response response, Call request) throws Exception {
        return parseJson(response, request);
    }

    public JSONObject parseJson(Response response, Call request) throws Exception {
        super.parseNetworkResponse(response, request);
        return new JSONObject(response.body().string());
    }
}
