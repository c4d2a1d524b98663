/*
 * Base class for response handlers. Each hook first checks that it runs on the thread its Javadoc
 * names and throws a RuntimeException otherwise, then logs a status pair through logStatus.
 * RequestManager.execute calls validateResponse, parseNetworkResponse and onResponseBackground on
 * the network thread and posts the other hooks to the main thread. Overrides that skip super lose
 * both the thread check and the log entry.
 */
package com.evrovan.request.callback;

import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.net.ConnectException;

/**
 * 调用顺序:
 * 1:onBefore
 * 2:validateResponse (onError)
 * 3:parseNetworkResponse
 * 4:onResponseBackground
 * 5:onResponse
 * 6:onAfter
 * <p/>
 * 功能:用来预处理返回的数据
 */

public abstract class ResponseCallback<T> {
    /**
     * UI Thread
     */
    public void onBefore(Request request, int id) {
        if (!isMainThread()) {
            throw new RuntimeException("onBefore必须在主线程中执行...");
        }
        logStatus(0, 0);
    }

    /**
     * UI Thread
     */
    public void onAfter(int id) {
        if (!isMainThread()) {
            throw new RuntimeException("onAfter必须在主线程中执行...");
        }
    }

    /**
     * UI Thread
     */
    public void onCancel(int id) {
        if (!isMainThread()) {
            throw new RuntimeException("onCancel必须在主线程中执行...");
        }

        logStatus(4, 3);
    }

    /**
     * Non-UI Thread
     */
    public boolean validateResponse(Response response, int id) {
        if (isMainThread()) {
            throw new RuntimeException("validateResponse不能在主线程中执行...");
        }

        // isSuccessful accepts only codes 200 to 299. A 304 or a 500 returns false, and execute
        // then reports an error instead of parsing.
        return response.isSuccessful();
    }

    /**
     * UI Thread
     */
    public void onProgress(long current, long total, int id) {
        if (!isMainThread()) {
            throw new RuntimeException("onProgress必须在主线程中执行...");
        }

        logStatus(2, 0);
    }

    /**
     * Non-UI Thread
     */
    public T parseNetworkResponse(Response response, Call request) throws Exception {
        if (isMainThread()) {
            throw new RuntimeException("parseNetworkResponse不能在主线程中执行...");
        }

        // The base parse returns null, which onResponseBackground logs as an empty result.
        return null;
    }

    /**
     * UI Thread
     */
    public void onError(Call request, Exception e) {
        if (!isMainThread()) {
            throw new RuntimeException("onError必须在主线程中执行...");
        }

        // A ConnectException logs state 4 with error 1. Any other failure, including a rejected
        // status code, logs state 4 with error 4.
        if (e instanceof ConnectException) {
            logStatus(4, 1);
        } else {
            logStatus(4, 4);
        }
    }

    /**
     * Non-UI Thread
     */
    public void onResponseBackground(T response, int id) {
        if (isMainThread()) {
            throw new RuntimeException("onResponse不能在主线程中执行...");
        }

        // A null result logs state 4 with error 2 rather than the finish state 3.
        if (response == null) {
            logStatus(4, 2);
        } else {
            logStatus(3, 0);
        }
    }

    /**
     * UI Thread
     */
    public void onResponse(T response, int id) {
        if (!isMainThread()) {
            throw new RuntimeException("onResponse必须在主线程中执行...");
        }
    }

    /**
     * Maps the state codes passed to logStatus to names; any code outside 0 to 4 gives unknow.
     */
    public static String stateName(int stateCode) {
        String name;
        switch (stateCode) {
            case 0:
                name = "start";
                break;
            case 1:
                name = "connected";
                break;
            case 2:
                name = "progress";
                break;
            case 3:
                name = "finish";
                break;
            case 4:
                name = "error";
                break;
            default:
                name = "unknow";
                break;
        }
        return name;
    }

    // state uses the codes of stateName(); error is a separate error code
    public void logStatus(int state, int error) {
        Log.i("request-status", "status: " + state + " error：" + error);
    }


    /**
     * Has no thread check; execute calls it on the network thread before validation.
     */
    public void onConnected(String url) {
        logStatus(1, 0);
    }

    /**
     * Threads without a Looper get null from myLooper, so they count as not main.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
