package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.passportsdk.BaiduLoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.RenLoginManager;
import com.evrovan.passportsdk.UserSessionManager;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a passport wap page in a WebView. The page is given RETURN_URL as its return address ("ru");
 * when it sends the browser there, the return address's query parameters are the page's result
 * (for a login: sgid, userid, uniqname, ...). Leaving with back is a cancel.
 * This screen runs the third-party wap logins (Baidu, Renren): a result with an sgid is stored as
 * the session and goes to the provider manager's listener. The other wap screens extend it.
 */
public class WebViewLoginActivity extends Activity {
    private static final String TAG = "WebViewLoginActivity";
    /** The SDK's own return address, as the password login sends it. */
    static final String RETURN_URL = "http://www.portal.example";

    private static final String EXTRA_CLIENT_ID = "clientId";
    private static final String EXTRA_PROVIDER = "providerType";
    private static final String EXTRA_IS_THIRD = "isThird";

    private WebView webView;
    private boolean done;

    public static void startActivity(Activity activity, String clientId, LoginManagerFactory.ProviderType providerType,
                                     boolean isThird, Bundle extras) {
        Intent intent = new Intent(activity, WebViewLoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PROVIDER, providerType.name());
        intent.putExtra(EXTRA_IS_THIRD, isThird);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(returnUrl())) {
                    finishWith(parseReturn(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        String url = pageUrl();
        if (TextUtils.isEmpty(url)) {
            finishWith(null);
            return;
        }
        Logger.i(TAG, "[onCreate] url=" + url);
        webView.loadUrl(url);
    }

    /** The wap page for the intent's provider, with the client id and the return address. */
    protected String pageUrl() {
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        String base;
        if (LoginManagerFactory.ProviderType.BAIDU.name().equals(provider)) {
            base = PassportInternalConstant.PASSPORT_URL_WAP_BAIDU;
        } else if (LoginManagerFactory.ProviderType.RENREN.name().equals(provider)) {
            base = PassportInternalConstant.PASSPORT_URL_WAP_REN;
        } else {
            return null;
        }
        return base + Uri.encode(getIntent().getStringExtra(EXTRA_CLIENT_ID))
                + "&isthird=" + (getIntent().getBooleanExtra(EXTRA_IS_THIRD, false) ? "1" : "0")
                + "&ru=" + Uri.encode(returnUrl());
    }

    protected String returnUrl() {
        return RETURN_URL;
    }

    /** The page's result, or null when the user left it; called once. */
    protected void onResult(JSONObject result) {
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        IResponseUIListener listener = LoginManagerFactory.ProviderType.BAIDU.name().equals(provider)
                ? BaiduLoginManager.mListener : RenLoginManager.listener;
        if (listener == null) {
            Logger.i(TAG, "[onResult] [listener is null]");
            return;
        }
        if (result == null) {
            listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancel");
        } else if (TextUtils.isEmpty(result.optString("sgid"))) {
            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, result.toString());
        } else {
            UserSessionManager.getInstance(this).saveSession(result, false);
            PreferenceUtil.setSgid(this, result.optString("sgid"));
            PreferenceUtil.setUserinfo(this, result.toString());
            listener.onSuccess(result);
        }
    }

    private void finishWith(JSONObject result) {
        if (!done) {
            done = true;
            onResult(result);
        }
        finish();
    }

    /** The query parameters of the return address as a JSON object. */
    static JSONObject parseReturn(String url) {
        JSONObject result = new JSONObject();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            try {
                result.put(name, uri.getQueryParameter(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWith(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
