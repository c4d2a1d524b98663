package com.evrovan.passportsdk.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.SogouWebLoginManager;

import org.json.JSONObject;

/**
 * The passport's own wap login page (started by SogouWebLoginManager with the extras clientId and
 * clientSecret). Its result goes to SogouWebLoginManager.handleResult: 1 with the user JSON, 2 for
 * a cancel, 3 for a result without a session.
 */
public class SgWebViewLoginActivity extends WebViewLoginActivity {

    @Override
    protected String pageUrl() {
        return PassportInternalConstant.PASSPORT_URL_WAP_LOGIN_INDEX + "?client_id="
                + Uri.encode(getIntent().getStringExtra("clientId")) + "&ru=" + Uri.encode(returnUrl());
    }

    @Override
    protected void onResult(JSONObject result) {
        SogouWebLoginManager manager = SogouWebLoginManager.getInstance(this,
                getIntent().getStringExtra("clientId"), getIntent().getStringExtra("clientSecret"));
        if (result == null) {
            manager.handleResult(2, "login cancel");
        } else if (TextUtils.isEmpty(result.optString("sgid"))) {
            manager.handleResult(3, result.toString());
        } else {
            manager.handleResult(1, result.toString());
        }
    }
}
