package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Helper activity that hosts the Weibo login, as QQAssistActivity does for QQ. It runs the sign-in
 * of WeiboLoginManager's SsoHandler and hands Weibo's answer to it; the login's listener closes it.
 * A static reference lets the manager finish it or set its result from outside.
 */
public class WeiboAssistActivity extends Activity {
    private static final String TAG = "WeiboAssistActivity";
    private static WeiboAssistActivity sInstance = null;

    public static void startAssist(Activity activity) {
        Intent intent = new Intent(activity, WeiboAssistActivity.class);
        activity.startActivityForResult(intent, WeiboLoginManager.REQUEST_CODE);
    }

    /** Does nothing when no instance is live; the result is set before finishing. */
    public static void postResult(int resultCode, String data) {
        if (null != sInstance) {
            Intent result = new Intent();
            result.putExtra("extraData", data);
            sInstance.setResult(resultCode, result);
            finishAssist();
        }
    }

    public static void finishAssist() {
        if (null != sInstance) {
            sInstance.finish();
            sInstance = null;
        }
    }

    /** Reads the "extraData" extra written by postResult; null when there is none. */
    public static String parseResult(int resultCode, Intent data) {
        if (data == null || data.getExtras() == null) {
            return null;
        }
        return data.getExtras().getString("extraData");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        if (savedInstanceState == null) {
            WeiboAuthListener listener = WeiboLoginManager.staticGetWeiboListener();
            if (null == WeiboLoginManager.mAuthInfo || null == listener) {
                finishAssist();
            } else {
                Logger.i(TAG, "[onCreate] [invoke weibo login]");
                WeiboLoginManager.mSsoHandler = new SsoHandler(this, WeiboLoginManager.mAuthInfo);
                WeiboLoginManager.mSsoHandler.authorize(listener);
            }
        } else if (null == WeiboLoginManager.mAuthInfo) {
            // The process was restarted: the manager is rebuilt from the state saved below.
            Logger.i(TAG, "[onCreate] [mAuthInfo is null]");
            if (WeiboLoginManager.getInstance(getApplicationContext(), savedInstanceState) == null) {
                WeiboLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
                        PassportConstant.ERROR_MSG_DEFAULT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WeiboLoginManager.mSsoHandler != null) {
            WeiboLoginManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            // After a restart the handler that asked Weibo, with its listener, is gone, so the
            // answer can't be read: the login ends as failed rather than leaving this screen open.
            WeiboLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
                    PassportConstant.ERROR_MSG_DEFAULT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        WeiboLoginManager.saveInstanceState(outState);
    }
}
