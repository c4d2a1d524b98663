/*
 * Hosts a full-screen WebView that loads the URL passed in the launching Intent, with a title bar,
 * back and close buttons and a progress bar. onCreate configures the WebView and wires three
 * callbacks: a chrome client that drives the progress bar and sends new-window requests into the
 * main view, a view client that filters URL schemes and runs ad logic on each finished page, and a
 * download listener that hands files to AppInstallManager. Ad parameters parsed from finished page
 * URLs are kept in the sgpv, sgacc and sourceUrl fields, which the pingback reports and
 * WapDetailManager read. Subclasses hook in through addJsBridge and onPageFinishedExtra.
 */
package com.evrovan.toptennews.detail.wap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.request.callback.StringCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.http.download.DownloadCallback;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.jsbridge.NormalWebBridge;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.net.download.FileVerifyTask;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StorageUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * Subclasses can override addJsBridge, which runs inside onCreate before any URL is loaded, and
 * onPageFinishedExtra, which runs on every finished page before the ad fields are updated.
 */
public class NormalWebActivity extends BaseActivity {

    private static final String TAG = NormalWebActivity.class.getSimpleName();

    protected View closeButton;
    protected View rightButton;
    protected TextView titleView;
    protected ProgressBar progressBar;

    public static String EXTRA_URL = "url";
    public static String EXTRA_TITLE = "title";
    protected String url;
    public static String EXTRA_DELAY_LOAD = "delay_load";
    /**
     * When true, onCreate skips the initial loadUrl, so loading is left to the caller or a
     * subclass.
     */
    boolean delayLoad = false;
    protected WebView webView;

    /**
     * These hold the ad parameters from the last finished page URL that carried both sgpv and
     * sgacc. They stay null until such a page loads, and injectAdScript does nothing while either
     * is null.
     */
    protected String sgpv;
    protected String sgacc;
    protected String sourceUrl;

    /**
     * The null check matters because this can run before or without a progress bar being found.
     * INVISIBLE keeps the bar's layout space, so the page does not shift when it hides.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_normal_web;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected boolean isSlidable() {
        return true;
    }

    /**
     * The slide animation is applied only when the context is an Activity, because
     * overridePendingTransition exists only there.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.close);
        rightButton = findViewById(R.id.more);
        // Close clears the history first, so onBack finds nothing to go back to and finishes the
        // activity instead of stepping back one page.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                onBack();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.normal_webview);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);

        // Together with setJavaScriptCanOpenWindowsAutomatically below, this lets window.open and
        // target=_blank links reach onCreateWindow instead of being ignored.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only in builds flagged debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger2.d(TAG, "onProgressChanged " + newProgress);
                progressBar.setProgress(newProgress);
                // Each update cancels both pending tasks, so only the latest one stays scheduled.
                // At 100 the bar hides one second later. Below 100 the bar is shown, and it still
                // hides if no further update arrives within five seconds, for example a load stuck
                // at 40.
                handler.removeCallbacksAndMessages(null);
                if (newProgress >= 100) {
                    handler.postDelayed(hideProgressTask, 1000);
                } else {
                    setProgressVisible(true);
                    handler.postDelayed(progressTimeoutTask, 5000);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Pages opened in a new window are loaded into the main WebView instead
                WebView newWebView = new WebView(view.getContext());
                // The extra view never displays anything. Its client catches the first navigation,
                // loads http, https and data URLs in the main webView, and returns true so the
                // extra view loads nothing itself. Other schemes are dropped.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger2.d(TAG, String.format("NewWindow: %s", url));
                        Uri uri = Uri.parse(url);
                        if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")
                                || TextUtils.equals(uri.getScheme(), "data")) {
                            webView.loadUrl(url);
                        }
                        return true;
                    }
                });
                // The new window only proceeds once the transport in resultMsg holds a WebView and
                // the message is sent. Returning true tells the WebView that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.d(TAG, "shouldOverrideUrlLoading ");

                // tel: links send a pingback and open the dialer. The page itself never navigates,
                // because the method ends by returning true.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    reportTelClick();
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else {
                    Uri uri = Uri.parse(url);
                    if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")
                            || TextUtils.equals(uri.getScheme(), "data")) {
                        // For http, https and data the superclass decision is passed on, and a
                        // false result lets the WebView load the page in place. Every other scheme
                        // falls through to true and is not loaded.
                        if (!super.shouldOverrideUrlLoading(view, url)) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger2.d(TAG, "onPageStarted ");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger2.d(TAG, "onPageFinised ");
                // The order matters: the subclass hook runs first, then parseUrl updates the ad
                // fields that injectAdScript checks right after.
                onPageFinishedExtra();
                parseUrl(url);
                injectAdScript(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages are never shown.
                handler.cancel();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimetype, final long contentLength) {

                // The extension is the text after the last dot of the guessed name. For example,
                // report.v2.zip gives zip, and a name with no dot keeps the default apk.
                final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                int index = fileName.lastIndexOf('.');
                String fileExtension = "apk";
                if (index >= 0) {
                    fileExtension = fileName.substring(index + 1);
                }
                StorageUtils.getTempDir().toString();

                // The MD5 of the URL keys the download, so the same link always maps to the same
                // AppInstallManager entry. A repeat tap while that entry is Downloading only shows
                // a toast.
                final String fileKey = ScreenUtils.md5Hex(url);

                AppInstallManager.DownloadEntry task = AppInstallManager.getInstance().getTask(fileKey);
                if (task != null && task.status == AppInstallManager.DownloadStatus.Downloading) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "正在下载中……", Toast.LENGTH_SHORT).show();
                    return;
                }

                // createTask builds the DownloadTask, wraps it in a FileVerifyTask started on the
                // shared thread pool, and returns it. The task's callbacks send the download-start
                // pingback on onSuccess and the download-finish pingback on onSaved.
                AppInstallManager.getInstance().startDownload(fileKey, fileExtension, "", -1, SeNewsApplication
                        .getAppContext(), new AppInstallManager.DownloadFactory() {
                    @Override
                    public FileVerifyTask createTask(String checksum, String filename) {
                        DownloadTask task = new DownloadTask(checksum, filename, DownloadTask.DownloadType.CommercialDownload,
                                fileKey, "", fileName, new DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                reportDownloadStart();
                            }

                            @Override
                            public void onSaved(String filePath, String fileName, String md5) {
                                reportDownloadFinish();
                            }
                        }, false, true, true);
                        FileVerifyTask verifyTask = new FileVerifyTask(url, task);
                        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        ToastCustom.makeText(SeNewsApplication.getAppContext(), "开始下载", Toast.LENGTH_SHORT).show();
                        return verifyTask;
                    }

                    @Override
                    public void onDuplicate(String s) {

                    }
                });
            }
        });

        // The bridge has to be added before the first loadUrl so that the initial page already
        // sees the App object.
        addJsBridge();

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        delayLoad = intent.getBooleanExtra(EXTRA_DELAY_LOAD, false);

        // The title from the Intent replaces the layout text only when it is non-empty. Otherwise
        // the layout's default stays.
        titleView = (TextView) findViewById(com.evrovan.todayread.R.id.title);
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }

        if (!delayLoad) {
            webView.loadUrl(url);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
    }

    /**
     * The fields change only when both sgpv and sgacc are present, and then all three change
     * together. A URL such as ...?sgpv=1 with no sgacc leaves the previous values in place. Parse
     * failures are swallowed, so a malformed URL also keeps the old values.
     */
    private void parseUrl(String url) {
        if (url != null) {
            try {
                String sgpvParam = Uri.parse(url).getQueryParameter("sgpv");
                String sgaccParam = Uri.parse(url).getQueryParameter("sgacc");
                if (sgpvParam != null && sgaccParam != null) {
                    this.sgpv = sgpvParam;
                    this.sgacc = sgaccParam;
                    this.sourceUrl = url;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The script text is fetched only while WapDetailManager has none cached. After the first
     * fetch it is stored through setChannelName, and later pages run the cached text from
     * getChannelName without another request.
     */
    private void injectAdScript(final WebView pageView) {
        if (sgpv == null || sgacc == null) {
            return;
        }
        final String str = WapDetailManager.getInstance().getChannelName();
        if (str != null) {
            pageView.loadUrl("javascript:" + str);
        } else {
            new BaseRequest("static.example/js/ad/app_mount-20170830.js", new StringCallback() {
                @Override
                public void onResponse(Object rawData, int requestId) {
                    String str = (String) rawData;
                    loadScript(str, requestId);
                }

                // The text is cached before it runs, so a later finished page takes the cached
                // branch even if this run fails.
                public void loadScript(String rawData, int requestId) {
                    WapDetailManager.getInstance().setChannelName(rawData);
                    if (pageView != null) {
                        pageView.loadUrl("javascript:" + rawData);
                    }
                }

            }).sendAsync();
        }
    }

    /**
     * Exposes NormalWebBridge to page scripts as the global App. Subclasses override this to
     * register a different bridge under the same name.
     */
    protected void addJsBridge() {
        webView.addJavascriptInterface(new NormalWebBridge(this), "App");
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * While history exists, back steps one page back and reveals the close button so the user can
     * leave in one tap. Otherwise result code 1 is set and the activity finishes with the reverse
     * slide.
     */
    protected void onBack() {
        if (webView != null && webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
            webView.goBack();
            return;
        } else {
            setResult(1);
            finishWithAnimation();
        }
    }

    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    protected void onPageFinishedExtra() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending progress tasks are dropped so they cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Field initializers run at construction, before onCreate, so the chrome client can use the
     * handler and both tasks from the very first progress update.
     */
    private final Handler handler = new Handler();
    private final Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };
    private final Runnable progressTimeoutTask = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume is called reflectively
        try {
            // Any failure to find or call the method is ignored, so the activity still resumes
            // even if the WebView was not resumed.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume")
                    .invoke(webView);
        } catch (final ClassNotFoundException e) {
        } catch (final NoSuchMethodException e) {
        } catch (final InvocationTargetException e) {
        } catch (final IllegalAccessException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is called reflectively
        try {
            // Failures are ignored here as well, so the activity pauses even if the WebView keeps
            // running.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause")
                    .invoke(webView);
        } catch (final ClassNotFoundException e) {
        } catch (final NoSuchMethodException e) {
        } catch (final InvocationTargetException e) {
        } catch (final IllegalAccessException e) {
        }
    }

    /**
     * Every report builds a pingback from the current ad fields and the value from
     * ScreenUtils.getImei. The reports differ only in action code: 202 here, 102 for download
     * start and 103 for download finish. The ad fields are still null if no page with both
     * parameters has finished.
     */
    public void reportTelClick() {
        new PingbackRequest.Builder()
                .setSgPv(sgpv)
                .setSgAcc(sgacc)
                .setGetType("shida")
                .setUid(ScreenUtils.getImei(this))
                .generatePvId()
                .setUrl(sourceUrl)
                .setDomain("")
                .setAction(202)
                .setExpand("")
                .build()
                .sendAsync();
    }

    public void reportDownloadStart() {
        new PingbackRequest.Builder()
                .setSgPv(sgpv)
                .setSgAcc(sgacc)
                .setGetType("shida")
                .setUid(ScreenUtils.getImei(this))
                .generatePvId()
                .setUrl(sourceUrl)
                .setDomain("")
                .setAction(102)
                .setExpand("")
                .build()
                .sendAsync();
    }

    public void reportDownloadFinish() {
        new PingbackRequest.Builder()
                .setSgPv(sgpv)
                .setSgAcc(sgacc)
                .setGetType("shida")
                .setUid(ScreenUtils.getImei(this))
                .generatePvId()
                .setUrl(sourceUrl)
                .setDomain("")
                .setAction(103)
                .setExpand("")
                .build()
                .sendAsync();
        // Only a finished download copies the ad state into WapDetailManager and starts its
        // throttle.
        saveAdState();

    }

    private void saveAdState() {
        WapDetailManager.getInstance().setSgPv(sgpv);
        WapDetailManager.getInstance().setSgAcc(sgacc);
        WapDetailManager.getInstance().setPageUrl(sourceUrl);
        WapDetailManager.getInstance().startThrottle();
    }
}
