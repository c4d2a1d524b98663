package com.evrovan.toptennews.jsbridge;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.request.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFileCall extends JsBridge.JsCall {

    private static final String TAG = RequestFileCall.class.getSimpleName();

    public RequestFileCall(WebActivity activity) {
        super(activity);
    }

    @Override
    public String handle(String content, JsBridge bridge) {
        String status = null;
        String url = null;
        // A missing status makes the whole parse fail before url is read, so both stay null and
        // the load starts with a null url.
        try {
            JSONObject jsObject = new JSONObject(content);
            status = jsObject.getString("status");
            url = jsObject.optString("url");
            jsObject.optString("type", "normal");
        } catch (JSONException e) {
            status = null;
            url = null;
        }

        // Copied into a final local so the anonymous listeners can capture it.
        final String finalStatus = status;
        ScreenUtils.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger2.d(TAG, String.format("onLoadingStarted : %s", imageUri));
                if (getActivity() != null) {
                    // Start, failure and cancel messages are fixed pre-built strings, unlike the
                    // JSON objects built for completion and progress.
                    getActivity().callbackToPage(finalStatus,
                            "\"{\"status\":\"start\", \"progress\":0}\"");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger2.d(TAG, String.format("onLoadingFailedv : %s", imageUri));
                if (getActivity() != null) {
                    getActivity().callbackToPage(finalStatus, "\"{\"status\":\"error\"}");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger2.d(TAG, String.format("onLoadingComplete : %s", imageUri));
                // Reads the activity once so the null check and the later call use the same
                // reference.
                WebActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject jsObject = new JSONObject();
                String result;
                try {
                    jsObject.put("status", ResponseCallback.stateName(3));
                    jsObject.put("progress", 100);
                    String file = ScreenUtils.getCachedFilePath(imageUri);
                    file = "file://" + file;
                    jsObject.put("file", file);
                    result = jsObject.toString();
                } catch (JSONException e) {
                    result = "{\"status\":\"error\"}";
                }
                activity.callbackToPage(finalStatus, result);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger2.d(TAG, String.format("onLoadingCancelled : %s", imageUri));
                if (getActivity() != null) {
                    getActivity().callbackToPage(finalStatus, "\"{\"status\":\"error\"}");
                }
            }
        }, new ImageLoadingProgressListener() {
            private int lastPercent = 0;
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                WebActivity activity = getActivity();
                // Integer percentage, e.g. 512 of 2048 gives 25; a total of 0 makes this division
                // throw ArithmeticException.
                int percent = current * 100 / total;
                Logger2.d(TAG, String.format("onProgressUpdate : %s, %d", imageUri, percent));
                // Updates that do not raise the percentage are dropped, e.g. after 25 another 25
                // or a 24 sends nothing; since lastPercent starts at 0, a 0% update is never sent.
                if (activity == null || percent <= lastPercent) {
                    return;
                }
                lastPercent = percent;
                JSONObject jsObject = new JSONObject();
                String result;

                try {
                    lastPercent = percent;
                    jsObject.put("status", ResponseCallback.stateName(2));
                    jsObject.put("progress", percent);
                    result = jsObject.toString();
                } catch (JSONException e) {
                    result = "{\"status\":\"error\"}";
                }
                activity.callbackToPage(finalStatus, result);
            }
        });
        // The acknowledgement does not depend on the load; results reach the page only through
        // callbackToPage.
        return "{\"res\" : \"ok\"}";
    }
}
