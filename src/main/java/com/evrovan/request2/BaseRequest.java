/*
 * Base for requests built on a single Request.Builder. The constructor stores the url, tag and
 * headers and configures the builder at once. Later, prepareRequest asks the subclass for a body,
 * lets wrapRequestBody decorate it, and has the subclass build the final Request. buildCall pairs
 * this request with an OkHttpClient in a RequestCall, which drives the call.
 */
package com.evrovan.request2;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.util.Assertions;

import java.util.Map;

public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;
    protected Request.Builder requestBuilder = new Request.Builder();

    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.id=id;
        // A RequestOptions tag receives this request's id, so progress callbacks from
        // ProgressResponseBody report the matching id.
        if(tag instanceof RequestOptions){
            ((RequestOptions) tag).setId(id);
            this.tag=(RequestOptions)tag;
        }else {
            this.tag=tag;
        }

        if (url == null) {
            Assertions.fail("url can not be null.");
        }

        // This runs inside the constructor, so a subclass that overrides setHeaders would still
        // see its own fields unassigned.
        initRequest();
    }

    private void initRequest() {
        //这里简单期间，不创建 Request ，而仅仅是创建 Request.Builder  ，后面需要再添加header，然后才调用 build()
        requestBuilder.url(url).tag(tag);
        //添加的tag在回调拦截器 ProgressInterceptor 中会获取到
        //这里只是设置header
        setHeaders();

    }

    protected abstract Request buildRequest(RequestBody requestBody);

    /**
     * The default passes the body through unchanged; the listener is there for subclasses that
     * decorate the body.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, ResponseCallback listener) {
        return requestBody;
    }

    protected abstract RequestBody buildRequestBody();

    public RequestCall buildCall(OkHttpClient client){
        return new RequestCall(this,client);
    }
    public Request prepareRequest(ResponseCallback listener){
        RequestBody requestBody = buildRequestBody();
        RequestBody actualRequestBody = wrapRequestBody(requestBody, listener);
        Request request = buildRequest(actualRequestBody);
        return request;
    }

    protected void setHeaders() {
        Headers.Builder builder = new Headers.Builder();

        // A null or empty map leaves the builder's headers untouched. Otherwise the built set
        // replaces any headers already on the builder.
        if (headers == null || headers.isEmpty()) {
            return;
        }else {
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
            requestBuilder.headers(builder.build());
        }


    }

    public int getId() {
        return id;
    }

}
