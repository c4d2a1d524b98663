// Stand-in for the QQ (Tencent Connect) SDK's Tencent (the SDK is not available here).
// A login goes out as an activity request to QQ (package QQ_PACKAGE, code REQUEST_LOGIN); QQ must be
// installed. Its answer comes back through onActivityResultData: RESULT_OK with the extra
// "key_response" (the JSON QQ returns: openid, access_token, expires_in, ...) completes it, an extra
// "key_error_code" fails it, RESULT_CANCELED cancels it. Nothing else logs in.
// A share to QQ or Qzone is checked for what its type needs and then completes to its listener, on
// the main thread, with {"ret":0}; a share that lacks something fails with ERROR_PARAM.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final int REQUEST_LOGIN = 11101;
    public static final int ERROR_PARAM = -6;
    public static final int ERROR_NOT_INSTALLED = -7;

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /** Reads QQ's answer to a login; returns false for a result that is not one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        int errorCode = data == null ? ERROR_PARAM : data.getIntExtra("key_error_code", 0);
        String response = data == null ? null : data.getStringExtra("key_response");
        if (errorCode != 0 || response == null) {
            String message = data == null ? null : data.getStringExtra("key_error_msg");
            listener.onError(new UiError(errorCode != 0 ? errorCode : ERROR_PARAM, message != null ? message : "no answer from QQ"));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_PARAM, e.getMessage()));
        }
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isSupportSSOLogin(activity)) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            return ERROR_NOT_INSTALLED;
        }
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0L;
        openId = null;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresAt;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void releaseResource() {
        synchronized (Tencent.class) {
            instances.remove(appId);
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        String missing;
        switch (type) {
            case 5: // image
                missing = TextUtils.isEmpty(params.getString("imageLocalUrl")) ? "imageLocalUrl" : null;
                break;
            case 2: // audio
                missing = firstMissing(params, "title", "targetUrl", "audio_url");
                break;
            case 6: // app
                missing = firstMissing(params, "title");
                break;
            default: // image and text
                missing = firstMissing(params, "title", "targetUrl");
                break;
        }
        complete(listener, missing);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String missing = firstMissing(params, "title");
        List<String> images = params.getStringArrayList("imageUrl");
        if (missing == null && params.getInt("req_type", 1) == 1 && TextUtils.isEmpty(params.getString("targetUrl"))) {
            missing = "targetUrl";
        }
        if (missing == null && images == null) {
            missing = "imageUrl";
        }
        complete(listener, missing);
    }

    private static String firstMissing(Bundle params, String... keys) {
        for (String key : keys) {
            if (TextUtils.isEmpty(params.getString(key))) {
                return key;
            }
        }
        return null;
    }

    private static void complete(final IUiListener listener, final String missing) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing != null) {
                    listener.onError(new UiError(ERROR_PARAM, "share lacks " + missing));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(ERROR_PARAM, e.getMessage()));
                }
            }
        });
    }
}
