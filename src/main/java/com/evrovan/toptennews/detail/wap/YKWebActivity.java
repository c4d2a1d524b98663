/*
 * Shows a web page in a WebView with a title bar, back and close buttons, a progress bar and an
 * optional clear-message button. onCreate looks up views, configures WebView settings and clients,
 * registers the "App" JavaScript interface, then loads the URL from the "page_url" extra. The
 * clients limit navigation to http, https and data, route pop-up windows into the same WebView,
 * drive the progress bar and title, and show or report pages by URL fragment. Back navigation
 * walks the WebView history before finishing the activity.
 */
package com.evrovan.toptennews.detail.wap;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.utils.network.NetworkUtils;

public class YKWebActivity extends BaseActivity {

    private WebView webView;
    protected ProgressBar progressBar;
    private View noNetworkView;
    private TextView titleView;
    private View backButton;
    protected View closeButton;
    private TextView clearMessageView;
    /**
     * Main-thread handler whose only queued work is the two hide runnables, so
     * removeCallbacksAndMessages(null) cancels whichever is pending.
     */
    private final Handler handler = new Handler();
    private final Runnable hideProgressOnFinish = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };
    private final Runnable hideProgressOnTimeout = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };
    /**
     * Set once from the intent in loadPageFromIntent; later navigations inside the WebView don't
     * update it.
     */
    public String url;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_yk_web;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected boolean isSlidable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initView must run first because setupWebView touches noNetworkView and
        // clearMessageView. The interface is registered before loadUrl so the first page can
        // already reach it.
        initView();
        setupWebView();
        registerJsInterface();
        loadPageFromIntent();
        bindClickListeners();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        clearMessageView = (TextView) findViewById(R.id.clear_message);
        backButton = findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.yk_title);
        closeButton = findViewById(R.id.close);
        noNetworkView = findViewById(R.id.no_network_view);
    }

    private void loadPageFromIntent() {
        url = getIntent().getStringExtra("page_url");
        webView.loadUrl(url);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing history first leaves the following onBack nothing to go back to, so
                // close exits the activity instead of stepping back.
                webView.clearHistory();
                onBack();
            }
        });
        clearMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Calls the page-defined window.h5.clear_message function by loading a
                    // javascript: URL into the current page.
                    webView.loadUrl("javascript:window.h5.clear_message()");
                }
            }
        });
    }

    private void setupWebView() {
        // The no-network view reflects connectivity only once, at creation, and nothing here
        // updates it afterwards.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
        }

        // The intent flag shows the clear button up front, but onPageFinished resets its
        // visibility on every finished page.
        if (getIntent().getBooleanExtra("message_center", false)) {
            clearMessageView.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http, https and data URLs are loaded; other schemes are swallowed
                Uri uri = Uri.parse(url);
                if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")
                        || TextUtils.equals(uri.getScheme(), "data")) {
                    // The default returns false, letting the WebView load the URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The clear button appears only on pages under the domain for 27 whose URL
                // contains "#message". Every other finished page hides it.
                if (null != url && url.contains(DomainConfig.getDomain(27)) && url.contains("#message")) {
                    clearMessageView.setVisibility(View.VISIBLE);
                } else {
                    clearMessageView.setVisibility(View.GONE);
                }

                // The income-page visit is reported with the current gold and money each time such
                // a page finishes loading, reloads included.
                if (null != url && url.contains(DomainConfig.getDomain(27)) && url.contains("#income")) {
                    PbiReporter.pingEnterIncomePage(UserDataManager.getGold(), UserDataManager.getMoney());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding with it.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // Every progress update cancels the pending hide before scheduling a new one. For
                // example, updates at 30 and 60 keep pushing the 5-second hide forward, and a page
                // stuck at 60 hides the bar 5 seconds after its last update. Reaching 100 replaces
                // the pending hide with a 1-second one.
                handler.removeCallbacksAndMessages(null);
                if (progress >= 100) {
                    handler.postDelayed(hideProgressOnFinish, 1000);
                } else {
                    setProgressVisible(true);
                    handler.postDelayed(hideProgressOnTimeout, 5000);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Pages opened in a new window are loaded in the main WebView instead
                WebView wv = new WebView(view.getContext());
                // The throwaway WebView never displays anything. Its client catches the pop-up's
                // navigation, loads allowed schemes in webView, and drops the rest by returning
                // true.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")
                                || TextUtils.equals(uri.getScheme(), "data")) {
                            webView.loadUrl(url);
                        }
                        return true;
                    }
                });
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(wv);
                // Sending the message hands wv back to the WebView, which then starts the pop-up's
                // navigation in it. Returning true tells the WebView that a window was supplied.
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    protected void onBack() {
        if (webView != null && webView.canGoBack()) {
            // After the user has stepped back once, the close button is shown and nothing here
            // hides it again, so they can leave in one tap.
            closeButton.setVisibility(View.VISIBLE);
            webView.goBack();
        } else {
            exitActivity();
        }
    }

    protected void exitActivity() {
        finish();
        // The slide animation is applied right after finish() so it drives this activity's exit
        // transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    protected void registerJsInterface() {
        // The bridge is exposed to page scripts as window.App. Subclasses may override this method
        // to register a different interface.
        webView.addJavascriptInterface(new WebJsBridge(this, webView), "App");
    }

    private void setProgressVisible(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
