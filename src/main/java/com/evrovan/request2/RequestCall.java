/*
 * Runs one BaseRequest on an OkHttpClient. buildCall builds the Request and a new Call and keeps
 * both; enqueue or executeSync then use them. enqueue builds first so the start callbacks receive
 * the built request, then hands off to RequestManager.
 */
package com.evrovan.request2;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.evrovan.request.RequestManager;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;

import java.io.IOException;

public class RequestCall {

    private BaseRequest baseRequest;
    private OkHttpClient client;

    private Request request;
    private Call call;

    public RequestCall(BaseRequest baseRequest,OkHttpClient client){
        this.baseRequest=baseRequest;
        this.client=client;
    }

    public Call buildCall(ResponseCallback listener){
        request=buildRequest(listener);
        call=client.newCall(request);
        return call;
    }

    private Request buildRequest(ResponseCallback listener){
        return baseRequest.prepareRequest(listener);
    }

    public void enqueue(ResponseCallback callback, ResultListener listener){
        //请求之前，首先创建 Call 一个实例
        buildCall(callback);
        if(callback!=null) callback.onBefore(request,getBaseRequest().getId());
        if(listener!=null) listener.onStart2(request,getBaseRequest().getId());

        RequestManager.execute(this,callback,listener);

    }

    /**
     * Null until buildCall has run; each build replaces it.
     */
    public Call getCall() {
        return call;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    /**
     * Builds without a listener and returns null when execution fails with an IOException. The
     * caller owns any returned Response and must close it.
     */
    public Response executeSync(){
        Response response=null;
        buildCall(null);

        try {
            response=call.execute();
        } catch (IOException e) {
        }
        return response;
    }
}
