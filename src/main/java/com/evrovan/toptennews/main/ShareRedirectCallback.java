/*
 * JSON request callback that, on a response, opens ShareActivity with the stored task id if the
 * activity still exists. On error it shows a long binding-failure toast after the parent handles
 * the error.
 */
package com.evrovan.toptennews.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.profile.ShareActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ShareRedirectCallback extends JsonCallback {
    /**
     * Held weakly so a pending request does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityRef;
    private String taskId;

    public ShareRedirectCallback(String taskId, WeakReference<Activity> activityRef) {
        this.taskId = taskId;
        this.activityRef = activityRef;
    }

    @Override
    public void onError(okhttp3.Call request, Exception e) {
        super.onError(request, e);
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "微信绑定失败", Toast.LENGTH_LONG).show();
    }

    public void onBindSuccess(JSONObject response, int id) {
        super.onResponse(response, id);
        if (activityRef.get() != null) {
            Intent intent = new Intent(activityRef.get(), ShareActivity.class);
            intent.putExtra(ShareActivity.TASK_ID, taskId);
            activityRef.get().startActivity(intent);
        }
    }

    @Override
    public void onResponse(Object response, int id) {
        // Casts the response to JSONObject, so a response of any other type throws
        // ClassCastException here.
        onBindSuccess((JSONObject) response, id);
    }
}
