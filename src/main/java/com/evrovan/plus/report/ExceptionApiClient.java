/*
 * A singleton client for direct GET and POST calls to the reporting service. Both go through the
 * base class send and end in request, which stamps time, device, user and token parameters before
 * issuing the call.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ExceptionApiClient extends BaseReporter {
    private static ExceptionApiClient instance;

    private ExceptionApiClient(Context context) {
        super(context);
    }

    public static synchronized ExceptionApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionApiClient(context);
        }
        return instance;
    }

    /**
     * A GET carries no body.
     */
    public Response get(String path, Map<String, String> params) {
        return send(path, params, null, "GET");
    }

    public Response post(String path, Map<String, String> params, byte[] body) {
        return send(path, params, body, "POST");
    }

    @Override
    protected Response request(String relativeUrl, Map<String, String> params, byte[] body, String method) {
        // Callers may pass null. A non-null map is written into, so the caller sees the added keys
        // after the call.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("udId", deviceId);
        params.put("uid", SogouPlus.getUserId());
        params.put("sgId", SogouPlus.getSgId());
        params.put("token", token);
        Type responseType = new TypeToken<Response<Map>>(){}.getType();
        // The path is appended to the service address; the response body is parsed as a Map.
        return (Response) client.request(
                baseUrl + relativeUrl, params, body, responseType, method, apiConfig);
    }

}
