/*
 * Handles the result of a social login used for binding. On success it saves the user's id, avatar
 * URL and name through UserDataManager, clears SocialLoginLauncher state, then sends a request
 * whose ShareRedirectCallback opens the share screen for the task. On failure it shows a long
 * failure toast. The activity is held weakly and passed on to that callback, so a closed activity
 * is not kept alive by the request.
 */
package com.evrovan.toptennews.main;

import android.app.Activity;
import android.widget.Toast;

import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.detail.wap.UserWxInfoRequest.WapRequestBuilder;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.passport.LoginCallback;
import com.evrovan.toptennews.passport.PassportUser;

import java.lang.ref.WeakReference;

public class WxBindCallback implements LoginCallback {
    private WeakReference<Activity> activityRef;
    private String taskId;

    public WxBindCallback(String taskId, Activity activity)
    {
        this.taskId = taskId;
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void onLoginResult(boolean success, PassportUser passportUser, int statusCode, String errorMessage) {
        if (success) {
            // passportUser is read only on the success path, stored under the keys wx_id, user_img
            // and username.
            UserDataManager.putUserData("wx_id", passportUser.getUid());
            UserDataManager.putUserData("user_img", passportUser.getAvatarUrl());
            UserDataManager.putUserData("username", passportUser.getUniqueName());

            resetComments();
            openShareDetail();
        } else {
            ToastCustom.makeText(SeNewsApplication.getAppContext(), "绑定微信失败", Toast.LENGTH_LONG).show();
        }
    }

    private void resetComments() {
        // release runs only when the launcher is active, but the callback is cleared in every
        // case.
        if (SocialLoginLauncher.isActive()) {
            SocialLoginLauncher.release();
        }
        SocialLoginLauncher.setCallback(null);
    }

    private void openShareDetail()
    {
        new WapRequestBuilder()
                .setCallback(new ShareRedirectCallback(taskId, activityRef))
                .build().sendAsyncAuto();
    }
}
