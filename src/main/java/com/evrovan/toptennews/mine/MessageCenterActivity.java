/*
 * Shows the message center as a web page in a WebView, with a button that clears messages by
 * calling into the page's JavaScript. The page URL is DomainConfig.getDomain(27) followed by a
 * query built from the logged-in user's id and invite code. Link navigation inside the page is
 * blocked, so the WebView stays on that one page.
 */
package com.evrovan.toptennews.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.presenter.BasePresenter;

public class MessageCenterActivity extends BaseActivity {
    private WebView messageWebView;
    private TextView clearMessageButton;
    private FrameLayout backButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        bindListeners();
    }

    private void initView() {
        clearMessageButton = (TextView)findViewById(R.id.clear_message);
        backButton = (FrameLayout)findViewById(R.id.back);
        messageWebView = (WebView)findViewById(R.id.message_page);
        messageWebView.getSettings().setBlockNetworkImage(false);
        // JavaScript must be on, both for the page itself and for the javascript: call made by
        // clearMessages.
        messageWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage.
        messageWebView.getSettings().setDomStorageEnabled(true);
        messageWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        messageWebView.getSettings().setAppCacheEnabled(true);
        messageWebView.getSettings().setSupportMultipleWindows(true);
        messageWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        messageWebView.getSettings().setUseWideViewPort(true);
        messageWebView.getSettings().setLoadWithOverviewMode(true);
        messageWebView.getSettings().setSaveFormData(false);
        messageWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        messageWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes every navigation, so tapped links load nothing in this
                // view.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // The resulting URL is the domain, then the query from buildMessageUrl ending with the
        // invite code, then the page's "message" route as the fragment.
        String url = DomainConfig.getDomain(27) + buildMessageUrl() + "#message";
        messageWebView.loadUrl(url);
    }

    // 拼接message center网址的查询参数
    private String buildMessageUrl() {
        // Example: user id 42 and invite code AB give ?user_id=42&invite_code=AB.
        String url = "";
        url += "?user_id=";
        url += UserDataManager.getUserId();
        url += "&invite_code=";
        url += UserDataManager.getInviteCode();

        return url;
    }

    private void bindListeners() {
        clearMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMessages();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the same slide-out transition as the back button in FindPasswordActivity.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    /**
     * Does nothing when the view was never set up. Otherwise it runs window.h5.clear_message in
     * the loaded page, which has an effect only once the page has defined that object.
     */
    private void clearMessages() {
        if (messageWebView != null) {
            messageWebView.loadUrl("javascript:window.h5.clear_message()");
        }
    }
}
