/*
 * Wraps one HTTP call described by a RequestBuilder (URL, headers, params and a string body). The
 * call is sent through RequestManager on an OkHttp client that HttpClientProvider picks by a cache
 * policy number. Synchronous methods return the Response, or parse it into a Bitmap, String,
 * JSONObject or any other class via Gson, and report failure as null. Asynchronous methods enqueue
 * the call for the constructor's ResponseCallback and ResultListener. Each send makes a fresh
 * RequestOptions tag, which cancel uses.
 */
package com.evrovan.toptennews.common.base.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.evrovan.request.RequestManager;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;
import com.evrovan.request2.RequestOptions;
import com.evrovan.toptennews.common.http.cache.HttpClientProvider;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 *
 */
public class BaseRequest {

    /**
     * URL constructors create this builder, while other constructors take it as given. The
     * no-argument constructor leaves it null, and sendAsyncAuto is the only sender that checks for
     * null.
     */
    protected RequestBuilder requestParams;

    /**
     * Set only by the constructors that take them. Both are handed to every enqueue and every
     * listener-carrying RequestOptions.
     */
    protected ResponseCallback listener;
    protected ResultListener progressListener;
    /**
     * Replaced on every send and used as the request tag, so cancel reaches only the latest
     * request from this object.
     */
    protected RequestOptions callbackWrapper;

    public BaseRequest() {
    }
    public BaseRequest(RequestBuilder params) {
        requestParams = params;
    }
    public BaseRequest(String url) {
        requestParams = new RequestBuilder();
        requestParams.setUrl(url);
    }

    public BaseRequest(String url, ResponseCallback lis) {
        requestParams = new RequestBuilder();
        requestParams.setUrl(url);
        listener = lis;
        if (listener != null && ScreenUtils.isInnerClass(listener.getClass())) {
        }
    }

    public BaseRequest(String url, String body) {
        requestParams = new RequestBuilder();
        requestParams.setUrl(url);
        requestParams.body = body;
    }

    public BaseRequest(RequestBuilder params, ResponseCallback lis) {
        requestParams = params;
        listener = lis;
        if (listener != null && ScreenUtils.isInnerClass(listener.getClass())) {
        }
    }

    public BaseRequest(String url, ResultListener lis) {
        requestParams = new RequestBuilder();
        requestParams.setUrl(url);
        progressListener = lis;
        if (progressListener != null && ScreenUtils.isInnerClass(progressListener.getClass())) {
        }
    }

    public BaseRequest(RequestBuilder params, ResultListener lis) {
        requestParams = params;
        progressListener = lis;
        if (progressListener != null && ScreenUtils.isInnerClass(progressListener.getClass())) {
        }
    }

    public RequestBuilder getRequestParams() {
        return requestParams;
    }

    public ResponseCallback getListener() {
        return listener;
    }


    /**
     * 同步请求方法
     */
    public <T> T fetch(Class<T> classOfT) {
        // Uses cache policy 1, which every sender here that takes no policy argument uses.
        return fetch(classOfT, 1);
    }

    public <T> T fetch(Class<T> classOfT, int cachePolicy) {
        return executeSync(classOfT, cachePolicy, null);
    }

    /**
     * executeRequest sets success and errorCode (the HTTP status, or -1 when there is no
     * response). A non-success response is closed and yields null. A parse that returns null sets
     * parsed false and errorCode -2; for example, a 200 response whose body is the JSON text null,
     * parsed through Gson, ends with success true and errorCode -2. Any exception also returns
     * null and leaves requestResult as executeRequest set it.
     */
    public <T> T executeSync(Class<T> classOfT, int cachePolicy, RequestResult requestResult) {
        try {
            Response response = executeRequest(cachePolicy, requestResult);
            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                return null;
            }

            T result = parseResponse(response, classOfT);
            if (requestResult != null) {
                if (result != null) {
                    requestResult.parsed = true;
                } else {
                    requestResult.parsed = false;
                    requestResult.errorCode = -2;
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private <T> T parseResponse(Response response, Class<T> classOfT) throws RuntimeException, IOException, JSONException {
        T result = null;
        if (response != null && response.isSuccessful()) {
            // The class argument picks the decoder, and any class other than these three goes
            // through Gson. A Bitmap that cannot be decoded comes back as null rather than as an
            // exception.
            if (classOfT == Bitmap.class) {
                result = (T) BitmapFactory.decodeStream(response.body().byteStream());
            } else if (classOfT == String.class) {
                try {
                    result = (T) response.body().string();
                } catch (IOException e1) {
                    throw e1;
                }
            } else if (classOfT == JSONObject.class) {
                try {
                    result = (T) new JSONObject(response.body().string());
                } catch (IOException e) {
                    throw e;
                } catch (JSONException e2) {
                    throw e2;
                }
            } else {
                result = new Gson().fromJson(response.body().string(), classOfT);
            }
        }
        return result;
    }

    public Response executeRequest(int cachePolicy, RequestResult requestResult) {
        callbackWrapper = new RequestOptions();
        // A GET carrying toHeaderMap() as params and a RequestOptions tag without listeners.
        // executeSync blocks the calling thread until the response arrives.
        Response response = RequestManager.newGetBuilder().setUrl(requestParams.getUrl()).setParams(requestParams.toHeaderMap())
                .setHeaders(requestParams.getHeaders()).setTag(callbackWrapper)
                .build(HttpClientProvider.getInstance().getClient(cachePolicy)).executeSync();
        if (requestResult != null) {
            requestResult.success = response != null && response.isSuccessful();
            requestResult.errorCode = (response != null ? response.code() : -1);
        }
        return response;
    }

    public <T> T fetchForm(Class<T> classOfT) {
        return fetchBody(classOfT, 1, MediaType.parse("application/x-www-form-urlencoded"));
    }

    /**
     * POSTs the body with the given media type. A non-success response is closed here, and
     * parseResponse then returns null for it because it checks isSuccessful again. Exceptions also
     * give null, and no RequestResult is filled.
     */
    public <T> T fetchBody(Class<T> classOfT, int cachePolicy, MediaType mediaType) {
        T result = null;
        try {
            Response response = executeBody(cachePolicy, mediaType);
            if (response != null && !response.isSuccessful()) {
                response.close();
            }
            result = parseResponse(response, classOfT);
        } catch (Exception e) {
        }
        return result;
    }

    public Response executeForm(int cachePolicy) {
        return executeBody(cachePolicy, MediaType.parse("application/x-www-form-urlencoded"));
    }

    public Response executeBody(int cachePolicy, MediaType mediaType) {
        // The same POST as fetchBody, without parsing; the caller receives the open Response and
        // is responsible for closing it.
        callbackWrapper = new RequestOptions();
        Response response = RequestManager.newPostBuilder().setTag(callbackWrapper).setUrl(requestParams.getUrl())
                .setHeaders(requestParams.getHeaders())
                .setContent(requestParams.body).setMediaType(mediaType).build(HttpClientProvider.getInstance().getClient(cachePolicy))
                .executeSync();
        return response;
    }

    public void sendAsync() {
        sendAsyncWithPolicy(1);
    }

    /**
     * A GET with toHeaderMap() params and headers. It is enqueued so that the result reaches
     * listener and progressListener.
     */
    public void sendAsyncWithPolicy(int cachePolicy) {
        //sendAsync 中没有传递body ？？？
        callbackWrapper = new RequestOptions(listener, progressListener);
        RequestManager.newGetBuilder().setUrl(requestParams.getUrl()).setParams(requestParams.toHeaderMap())
                .setHeaders(requestParams.getHeaders()).setTag(callbackWrapper)
                .build(HttpClientProvider.getInstance().getClient(cachePolicy))
                .enqueue(listener, progressListener);
    }


    public void sendAsyncWithTag() {
        sendAsyncWithTagAndPolicy(1);
    }

    /**
     * Sends a POST of requestParams.body with no media type set, unlike sendAsyncBody.
     */
    public void sendAsyncWithTagAndPolicy(int cachePolicy) {
        callbackWrapper = new RequestOptions(listener, progressListener);
        RequestManager.newPostBuilder().setUrl(requestParams.getUrl()).setContent(requestParams.body).setHeaders(requestParams.getHeaders())
                .setTag(callbackWrapper).build(HttpClientProvider.getInstance().getClient(cachePolicy))
                .enqueue(listener, progressListener);
    }


    /**
     * The async counterpart of executeBody: posts body with the given media type and tells the
     * listeners.
     */
    public void sendAsyncBody(int cachePolicy, MediaType mediaType) {
        callbackWrapper = new RequestOptions(listener, progressListener);
        RequestManager.newPostBuilder().setUrl(requestParams.getUrl()).setContent(requestParams.body)
                .setMediaType(mediaType).setHeaders(requestParams.getHeaders())
                .setTag(callbackWrapper).build(HttpClientProvider.getInstance().getClient(cachePolicy))
                .enqueue(listener, progressListener);
    }


    public void sendAsyncAuto() {
        sendAsyncAutoWithPolicy(1);
    }

    /**
     * Picks the method from the body. A null or empty body sends a GET with params, and anything
     * else is posted; for example, a body of a=1 goes to sendAsyncWithTagAndPolicy. Nothing is
     * sent when requestParams is null.
     */
    public void sendAsyncAutoWithPolicy(int cachePolicy) {
        if (requestParams != null) {
            if (TextUtils.isEmpty(requestParams.body)) {
                sendAsyncWithPolicy(cachePolicy);
            } else {
                sendAsyncWithTagAndPolicy(cachePolicy);
            }
        }
    }

    public void sendAsyncWithoutTag() {
        sendAsyncWithoutTagAndPolicy(1);
    }

    /**
     * A GET that sends only the URL and headers, without the toHeaderMap() params that the other
     * GETs add; it still sets a tag.
     */
    public void sendAsyncWithoutTagAndPolicy(int cachePolicy) {
        callbackWrapper = new RequestOptions(listener, progressListener);
        RequestManager.newGetBuilder().setUrl(requestParams.getUrl())
                .setHeaders(requestParams.getHeaders()).setTag(callbackWrapper)
                .build(HttpClientProvider.getInstance().getClient(cachePolicy))
                .enqueue(listener, progressListener);
    }

    /**
     * Cancels by the tag of this object's latest send, looked up within the given client.
     */
    public void cancel(OkHttpClient client) {
        RequestManager.cancelByTag(client, callbackWrapper);
    }
}
