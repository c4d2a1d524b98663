package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.passportsdk.FindPasswordManager;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportInternalConstant;

import org.json.JSONObject;

/**
 * The passport's wap page for resetting a password. Reaching the return address (the app's own
 * find-password return url when it set one) means the password was reset, which
 * FindPasswordManager reports to the listener of findPswOnUI.
 */
public class FindPasswordActivity extends WebViewLoginActivity {

    /** Started by FindPasswordManager.findPswOnUI. */
    public static void start(Activity activity, String clientId, String clientSecret) {
        Intent intent = new Intent(activity, FindPasswordActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("clientSecret", clientSecret);
        activity.startActivity(intent);
    }

    @Override
    protected String pageUrl() {
        return PassportInternalConstant.PASSPORT_URL_WAP_FINDPSW + "?client_id="
                + Uri.encode(getIntent().getStringExtra("clientId")) + "&ru=" + Uri.encode(returnUrl());
    }

    @Override
    protected String returnUrl() {
        if (LoginManagerFactory.userEntity != null
                && !TextUtils.isEmpty(LoginManagerFactory.userEntity.getFindPasswordReturnUrl())) {
            return LoginManagerFactory.userEntity.getFindPasswordReturnUrl();
        }
        return super.returnUrl();
    }

    @Override
    protected void onResult(JSONObject result) {
        if (result != null) {
            FindPasswordManager.getInstance(getIntent().getStringExtra("clientId"),
                    getIntent().getStringExtra("clientSecret")).doCallBack();
        }
    }
}
