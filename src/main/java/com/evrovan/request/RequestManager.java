/*
 * Enqueues OkHttp calls and routes each outcome to a ResponseCallback or a ResultListener. On the
 * network thread, execute validates and parses the response, then reports success, error or
 * cancel. ResponseCallback hooks for progress, results, errors, cancel and completion are posted
 * to the main thread through one shared Handler, while ResultListener methods run directly on the
 * network thread. When both receivers are given, both validate the response, but only the callback
 * parses it and gets the result.
 */
package com.evrovan.request;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.evrovan.request.builder.GetBuilder;
import com.evrovan.request.builder.PostBuilder;
import com.evrovan.request2.RequestCall;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;

import java.io.IOException;

public class RequestManager {
    /**
     * Bound to the main looper, so runnables posted for one request run in posting order: both
     * onProgress calls come before onResponse and onAfter.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder newGetBuilder() {
        return new GetBuilder();
    }

    public static PostBuilder newPostBuilder() {
        return new PostBuilder();
    }

    /**
     * Callback and listener may each be null; with neither, nothing is reported. The Call inside
     * requestCall can be enqueued only once, since OkHttp rejects a second enqueue of the same
     * call.
     */
    public static void execute(RequestCall requestCall, final ResponseCallback callback, final ResultListener listener) {
        final int id = requestCall.getBaseRequest().getId();

        // Enqueues the call; onFailure and onResponse below are its failure and response paths, both
        // run off the main thread.
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call netRequest, final IOException e) {
                // Cancellation also arrives here as an IOException, so isCanceled decides between
                // the cancel path and the error path.
                if (netRequest.isCanceled()) {
                    postCancel(callback, listener, id);
                } else {
                    postError(netRequest, e, callback, listener, id);
                }
            }

            @Override
            public void onResponse(final Call netRequest, final Response response) throws IOException {

                Object result = null;
                try {
                    if (callback != null) {
                        String url = netRequest.request().url().url().toString();
                        callback.onConnected(url);
                    }

                    if(response == null) throw new NullPointerException("response is null");

                    // Either receiver can reject the response. The callback's default accepts only
                    // 2xx codes, so a 404 skips parsing and reaches postError with an IOException
                    // naming that code.
                    if ((callback != null && !callback.validateResponse(response, id))
                            || (listener != null && !listener.validateResponse(response, id))) {
                        postError(netRequest, new IOException("request failed , reponse's code is : " + response.code()), callback, listener, id);
                        return;
                    }

                    if (callback != null) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            long totalLength = responseBody.contentLength();
                            // Reports 10% before parsing and 100% after: a 5000-byte body gives
                            // 500/5000, then 5000/5000. An unknown length of -1 gives -10/100,
                            // which truncates to 0, so the reports are 0/-1, then -1/-1.
                            long totalPreLength = totalLength * 10 / 100;
                            postProgress(callback, totalPreLength, totalLength, id);
                            // Parsing runs on this network thread. A null body skips parsing, so
                            // result stays null when it reaches onResponseBackground.
                            result = callback.parseNetworkResponse(response, netRequest);
                            postProgress(callback, totalLength, totalLength, id);
                        } else {
                            postProgress(callback, 0, 0, id);
                        }

                        postSuccess(result, callback, id);
                    } else if (listener != null) {
                        Object object = null;
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            object = listener.parseResponse(response, netRequest);
                        }

                        deliverSuccess(object, listener, id);
                    }
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        // IOExceptions go back through onFailure so a cancel raised during
                        // parsing still reaches onCancel.
                        onFailure(netRequest, (IOException) e);
                    } else {
                        postError(netRequest, e, callback, listener, id);
                    }
                }
            }
        });
    }

    private static void postProgress(final ResponseCallback callback, final long current, final long total, final int id) {
        if (callback == null) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(current, total, id);
            }
        });
    }

    /**
     * A callback takes priority: its onError and onAfter run on the main thread. A listener is
     * used only when there is no callback, and its onError runs on the calling network thread.
     */
    private static void postError(final Call netRequest, final Exception e, final ResponseCallback callback, final ResultListener listener, final int id) {
        if (callback != null || listener != null) {
            if (callback != null) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(netRequest, e);
                        callback.onAfter(id);
                    }
                });
            } else if (listener != null) {
                listener.onError(e, id);
            }
        }
    }

    /**
     * onResponseBackground runs first, on the network thread, before onResponse and onAfter are
     * posted to the main thread.
     */
    private static void postSuccess(final Object result, final ResponseCallback callback, final int id) {
        if (callback == null) return;

        if (callback != null) {
            callback.onResponseBackground(result, id);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(result, id);
                    callback.onAfter(id);
                }
            });
        }
    }

    private static void deliverSuccess(Object result, ResultListener listener, int id) {
        if (listener == null) return;

        if (listener != null) {
            listener.onSuccess2(result, id);
        }
    }

    /**
     * Uses the same routing as postError: the callback's onCancel and onAfter are posted to the
     * main thread; otherwise the listener's onCancel runs on the calling thread.
     */
    private static void postCancel(final ResponseCallback callback, final ResultListener listener, final int id) {
        if (callback != null || listener != null) {
            if (callback != null) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel(id);
                        callback.onAfter(id);
                    }
                });
            } else if (listener != null) {
                listener.onCancel(id);
            }
        }
    }

    /**
     * Cancels every queued and running call of this client whose request tag equals tag. The tag
     * must be non-null because its equals is called. A canceled call that then fails is reported
     * through postCancel by execute.
     */
    public static void cancelByTag(OkHttpClient okHttpClient, Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
