/*
 * Hosts a WebView that shows a configured task or activity page chosen by pageType, with a back
 * button, title, progress bar and offline notice. onCreateView binds the views, configures the
 * WebView and its clients, wires the back button and then calls loadConfigUrl. Because of that
 * order, setPageType must be called before the view is created. The WebViewClient records each
 * finished page in currentUrl and consumes the needClearHistory flag. reloadCurrentUrl later uses
 * currentUrl to reload with the current user's id, or to start over from the configured address
 * when user data is empty.
 */
package com.evrovan.toptennews.main.fragment;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.welcome.startup.StartupConfig;

public class WebPageFragment extends StatusBarFragment {

    private View mContentView;

    private View backView;
    private WebView webView;
    protected ProgressBar progressBar;

    private TextView titleView;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and the progress
     * runnables run there and change views.
     */
    private final Handler handler = new Handler();
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };

    /**
     * Both runnables only hide the bar; they differ in when they are posted. hideProgressRunnable
     * fires one second after progress reaches 100, timeoutRunnable five seconds after the last
     * update below 100.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };

    /**
     * Last address reported by onPageFinished, not the last one requested; it stays null until a
     * page finishes.
     */
    private String currentUrl;
    /**
     * One-shot flag read and cleared by onPageFinished. When set, that method drops the back
     * history so the page just loaded becomes the first entry.
     */
    private boolean needClearHistory;

    private String pageType;

    private View noNetworkView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_web, container, false);
        // initView must run first, because setupWebView and setupBackButton use the views it
        // binds.
        initView();

        setupWebView();
        setupBackButton();
        loadConfigUrl();

        return mContentView;
    }


    @Override
    protected View getTopBarUpView() {
        return mContentView.findViewById(R.id.top_bar_up);
    }


    /**
     * Reload path for when the signed-in user may have changed. A task page whose user_id differs
     * from the current id marks history for clearing, so back cannot return to pages loaded for
     * the old id.
     */
    public void reloadCurrentUrl() {
        try {
            if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                Uri uri = Uri.parse(currentUrl);
                String userId = uri.getQueryParameter("user_id");
                if (currentUrl.contains("task?") && !TextUtils.equals(userId, UserDataManager.getUserId())) {
                    needClearHistory = true;
                }
                // With no user data, the page restarts from the configured address instead of
                // reusing currentUrl.
                if (UserDataManager.isEmpty()) {
                    needClearHistory = true;
                    loadConfigUrl();
                } else {
                    // Otherwise only the user_id value is rewritten and the same page is reloaded.
                    currentUrl = UrlBuilder.replaceUserId(currentUrl);
                    webView.loadUrl(currentUrl);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    /**
     * Reads the tab config JSON and picks the address by pageType. "bonus" loads the built task
     * URL, replaced by the config's task srcUrl plus the common block when present. "mid" loads
     * the activity srcUrl only if the config provides one. Any other pageType, including null,
     * loads nothing.
     */
    public void loadConfigUrl() {
        String newsData = "";


        AppConfig appConfig = AppConfig.getInstance();
        newsData = appConfig.getString(AppConfig.ConfigKey.Conf_Tab_Data_Info);

        String url = "";
        try {
            if (TextUtils.equals(pageType, "bonus")) {
                url = UrlBuilder.buildTaskPageUrl("mession");
                if (!TextUtils.isEmpty(newsData)) {
                    StartupConfig anaItem = new Gson().fromJson(
                            newsData.toString(), StartupConfig.class);
                    if (anaItem != null && anaItem.getTaskData() != null) {
                        url = anaItem.getTaskData().getSrcUrl();
                        url = UrlBuilder.appendCommonParams(url);
                    }
                }
                // In the bonus case a page loads whether or not the config supplied a task
                // address.
                webView.loadUrl(url);
            } else if (TextUtils.equals(pageType, "mid")) {
                if (!TextUtils.isEmpty(newsData)) {
                    StartupConfig anaItem = new Gson().fromJson(
                            newsData.toString(), StartupConfig.class);
                    if (anaItem != null && anaItem.getActivityData() != null) {
                        url = anaItem.getActivityData().getSrcUrl();
                        url = UrlBuilder.appendCommonParams(url);
                        webView.loadUrl(url);
                    }
                }
            }
        } catch (Throwable e) {
            // A Gson parse failure lands here. Whatever url holds at that point gets the common
            // block appended and is loaded. In the mid case it is still empty then, so nothing
            // loads.
            if (!TextUtils.isEmpty(url)) {
                url = UrlBuilder.appendCommonParams(url);
                webView.loadUrl(url);
            }
        }
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    @Override
    protected void initView() {
        super.initView();
        webView = (WebView) mContentView.findViewById(R.id.webview);
        progressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
        backView = mContentView.findViewById(R.id.back);
        titleView = (TextView) mContentView.findViewById(R.id.yk_title);
        noNetworkView = mContentView.findViewById(R.id.no_network_view);
    }

    /**
     * Evaluates the script in the page currently loaded. It has effect only if that page defines
     * window.h5.finishEnablePush.
     */
    public void callFinishEnablePush() {
        if (webView != null) {
            webView.loadUrl("javascript:window.h5.finishEnablePush()");
        }
    }

    private void setupWebView() {
        // The offline notice is set once, from the network state at creation, and nothing in this
        // class checks it again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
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
        // Exposes WebJsBridge to page scripts as window.App.
        webView.addJavascriptInterface(new WebJsBridge(getActivity(), webView), "App");

        // Mixed-content mode needs API 21; compatibility mode lets an https page load some http
        // resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging of page content is enabled only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http, https and data URLs are loaded in the page
                Uri uri = Uri.parse(url);
                // Returning true for any other scheme makes the WebView skip the navigation, and
                // nothing else handles it, so such links are dropped.
                if (!TextUtils.equals(uri.getScheme(), "http") &&
                        !TextUtils.equals(uri.getScheme(), "https") &&
                        !TextUtils.equals(uri.getScheme(), "data")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports an income-page visit when the finished address is under the key-27
                // domain and carries #income, as buildWebUrl("income") produces.
                if (url != null && url.contains(DomainConfig.getDomain(27)) && url.contains("#income")) {
                    PbiReporter.pingEnterIncomePage(UserDataManager.getGold(), UserDataManager.getMoney());
                }
                // The back button shows only while the WebView has history to go back to.
                if (webView != null && webView.canGoBack()) {
                    if (backView != null) {
                        backView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backView != null) {
                        backView.setVisibility(View.GONE);
                    }
                }
                // Stored after every finished load, so reloadCurrentUrl reuses the page that was
                // last shown.
                currentUrl = url;
                if (needClearHistory) {
                    needClearHistory = false;
                    // Clearing after the load finishes keeps the new page and removes everything
                    // before it, which is why the back button is hidden again.
                    webView.clearHistory();
                    if (backView != null) {
                        backView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load, and no prompt
                // is shown.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);

                // Every update cancels all pending runnables first, so only the latest schedule
                // counts. Progress 30 then 60 a second later moves the hide to five seconds after
                // the 60; reaching 100 hides the bar one second later.
                handler.removeCallbacksAndMessages(null);
                if (newProgress >= 100) {
                    //hiding when progress is done
                    handler.postDelayed(hideProgressRunnable, 1000L);
                } else {
                    setProgressVisible(true);
                    handler.postDelayed(timeoutRunnable, 5000L);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the title text on every title change.
                titleView.setText(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView is never attached to the layout. Its client forwards each
                // http, https or data address into the main webView and always returns true, so
                // new windows open in place.
                WebView childView = new WebView(view.getContext());
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Only http, https and data URLs are loaded in the page
                        Uri uri = Uri.parse(url);
                        if (TextUtils.equals(uri.getScheme(), "http") ||
                                TextUtils.equals(uri.getScheme(), "https") ||
                                TextUtils.equals(uri.getScheme(), "data")) {
                            webView.loadUrl(url);
                        }
                        return true;
                    }
                });
                // The WebViewTransport in resultMsg has to receive the child view and the message
                // has to be sent before the page's new window is set up.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    private void setupBackButton() {
        backView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                }
        );
    }

    /**
     * Returns true when it used up a back step in the WebView history; false leaves the back
     * action to the caller.
     */
    public boolean onBack() {
        boolean handled = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
