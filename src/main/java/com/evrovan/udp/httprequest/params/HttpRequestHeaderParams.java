package com.evrovan.udp.httprequest.params;

import java.util.LinkedHashMap;
import java.util.Map;

/** The request headers, in the order they were put. A later put of the same name replaces it. */
public class HttpRequestHeaderParams {

    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
