/*
 * Builds a GET call by merging the parameter map into the URL's query string, then hands the
 * request to GetRequest.
 */
package com.evrovan.request.builder;

import android.net.Uri;

import okhttp3.OkHttpClient;

import com.evrovan.request2.GetRequest;
import com.evrovan.request2.RequestCall;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetBuilder extends RequestBuilder<GetBuilder> {


    /**
     * build stores the extended URL back into url, so building the same builder twice appends the
     * parameters twice.
     */
    public RequestCall build(OkHttpClient okHttpClient) {
        if (params != null) {
            url = appendParams(url, params);
        }

        return new GetRequest(url, tag, params, headers, id).buildCall(okHttpClient);
    }

    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    public GetBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
}
