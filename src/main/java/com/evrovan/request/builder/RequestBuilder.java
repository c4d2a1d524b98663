/*
 * Holds the request settings shared by the GET and POST builders.
 */
package com.evrovan.request.builder;

import java.util.Map;

/**
 * T is the concrete builder type, so each setter returns it through an unchecked cast and chained
 * calls keep the subclass's own methods available.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String,String> params;
    protected int id;

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }


    public T setTag(Object tag) {
        this.tag = tag;
        return (T) this;
    }


    public T setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

}
