package com.evrovan.request2;

import c.aa;
import c.e;
import c.v;
import c.y;

import com.evrovan.request.RequestManager;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;

import java.io.IOException;

public class RequestCall {

    private BaseRequest baseRequest;
    private v client;

    private y request;
    private e call;

    public RequestCall(BaseRequest baseRequest,v client){
        this.baseRequest=baseRequest;
        this.client=client;
    }

    /**
     * Stores request and call on this object; each call replaces the previous pair.
     */
    public e buildCall(ResponseCallback listener){
        request=buildRequest(listener);
        call=client.c(request);
        return call;
    }

    private y buildRequest(ResponseCallback listener){
        return baseRequest.prepareRequest(listener);
    }

    public void enqueue(ResponseCallback callback, ResultListener listener){
        //请求之前，首先创建 Call 一个实例
        buildCall(callback);
        // Both hooks see the freshly built request before execution starts; either may be null.
        if(callback!=null) callback.onBefore(request,getBaseRequest().getId());
        if(listener!=null) listener.onStart2(request,getBaseRequest().getId());

        RequestManager.execute(this,callback,listener);

    }

    public e getCall() {
        return call;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    /**
     * Returns null when execution throws IOException; callers must check for it.
     */
    public aa executeSync(){
        aa response=null;
        buildCall(null);

        try {
            response=call.oz();
        } catch (IOException e) {
        }
        return response;
    }
}
