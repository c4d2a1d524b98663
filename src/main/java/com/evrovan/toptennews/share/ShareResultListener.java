/*
 * Receives the result of an SDK share and reports it. On success it sends task status 1 for
 * taskId, pings a share statistic with type, and notifies the optional web bridge callback. On
 * failure it sends status 0 and notifies the callback. The status-1 request carries goldCallback:
 * when its response has status "success", it reports the returned gold amount for the current
 * user.
 */
package com.evrovan.toptennews.share;

import android.text.TextUtils;

import okhttp3.Call;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.toptennews.detail.wap.TaskStatusRequest;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.stats.PbiReporter;

import org.json.JSONObject;

public class ShareResultListener implements IResponseUIListener {
    private String taskId;
    /**
     * Statistic category passed to pingShareAction; stays 0 when the listener is built with the
     * taskId-and-callback constructor.
     */
    private int type;
    private WebJsBridge.ShareCallback resultCallback;
    JsonCallback goldCallback = new JsonCallback() {
        @Override
        public void onResponse(Object response, int id) {
            // The response is cast to JSONObject before the status check, so a response of any
            // other type throws here.
            onShareResult((JSONObject) response, id);
        }
        public void onShareResult(JSONObject response, int id) {
            super.onResponse(response, id);
            if (response != null &&  TextUtils.equals(response.optString("status"), "success")) {
                PbiReporter.pingGetGold(response.optString("gold"), UserDataManager.getUserId(), 2);
            }
        }

        @Override
        public void onError(Call request, Exception e) {
            super.onError(request, e);
        }
    };

    public ShareResultListener(String taskId, int type) {
        this.taskId = taskId;
        this.type = type;
    }

    public ShareResultListener(String taskId, WebJsBridge.ShareCallback callback) {
        this.taskId = taskId;
        resultCallback = callback;
    }

    public ShareResultListener(String taskId, int type, WebJsBridge.ShareCallback callback) {
        this.taskId = taskId;
        this.type = type;
        resultCallback = callback;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        new TaskStatusRequest.Builder().setTaskId(taskId).setStatus(1).setCallback(goldCallback).build().sendAsyncAuto();
        PbiReporter.pingShareAction(type);
        if (resultCallback != null) {
            resultCallback.onSuccess();
        }
    }

    @Override
    public void onFail(int i, String s) {
        // The failure report has no response callback attached, so no gold is reported for it.
        new TaskStatusRequest.Builder().setTaskId(taskId).setStatus(0).build().sendAsyncAuto();
        if (resultCallback != null) {
            resultCallback.onFailure();
        }
    }
}
