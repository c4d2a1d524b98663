package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.UserSessionManager;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * The passport's wap registration page. A result with a session is stored like a phone
 * registration and returned as RESULT_OK with the user JSON in the extra "result"
 * (RegistManager.onActivityResultData reads it); leaving the page returns RESULT_CANCELED.
 */
public class RegistActivity extends WebViewLoginActivity {

    public static void start(Activity activity, String clientId, String clientSecret, int requestCode) {
        Intent intent = new Intent(activity, RegistActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("clientSecret", clientSecret);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String pageUrl() {
        return PassportInternalConstant.PASSPORT_URL_WAP_REGIST + "?client_id="
                + Uri.encode(getIntent().getStringExtra("clientId")) + "&ru=" + Uri.encode(returnUrl());
    }

    @Override
    protected void onResult(JSONObject result) {
        if (result == null || TextUtils.isEmpty(result.optString("sgid"))) {
            setResult(RESULT_CANCELED);
            return;
        }
        UserSessionManager.getInstance(this).saveSession(result, true);
        PreferenceUtil.setSgid(this, result.optString("sgid"));
        PreferenceUtil.setUserinfo(this, result.toString());
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
    }
}
