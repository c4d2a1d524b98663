/*
 * Shows one news article in a WebView, with a comment list below it inside a two-part vertical
 * scroller, and links the page's JavaScript to native data, reporting and navigation. When the
 * intent carries a non-empty "wapurl", that address is loaded directly and the header is bound
 * once the first real page finishes. Otherwise a bundled asset page is loaded and given its
 * parameters through articleUrl, and the page pushes data back through onDataLoaded,
 * updateNewsItem, loadRelatedNews and showCommercial. initCommentViews runs the setup in order,
 * ending with loadPage. Scroll events drive read, scroll and ad-exposure reports. The scroll
 * position is saved per article URL in onStop and restored after the data loads.
 */
package com.evrovan.toptennews.detail.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.feed.general.ToutiaoUrlParser;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.viewgroup.LoadingProgressBar;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.comment.ui.CommentBar;
import com.evrovan.toptennews.comment.ui.RefreshNotifier;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.sliding.SlidingLayout;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;
import com.evrovan.toptennews.common.ui.viewgroup.DoubleScrollViewVertical;
import com.evrovan.toptennews.common.ui.viewgroup.LinedLayout;
import com.evrovan.toptennews.common.ui.viewgroup.TextListAdapter;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.DetailCommentListActivity;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.event.LoginRefreshEvent;
import com.evrovan.toptennews.jsbridge.ArticleJsBridge;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.jsbridge.RequestDataCall;
import com.evrovan.toptennews.jsbridge.ShowSourceBridge;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.newsitem.ui.DetailCommercialContainer;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.relativenews.RelativeNewsLayout;
import com.evrovan.toptennews.report.ReportDispatcher;
import com.evrovan.toptennews.e.RuleStore;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.stats.ReportFlags;
import com.evrovan.toptennews.stats.ReportFlagsExt;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebActivity extends DetailCommentListActivity {
    /**
     * Scroll snapshots keyed by getOriginalUrl(). onStop writes them and onDataLoaded reads them
     * to restore the position when the same article is opened again. The map is static, so entries
     * outlive the activity, and no shown code removes them.
     */
    public static Map<String, DoubleScrollViewVertical.ScrollSnapshot> scrollStates =
            new HashMap<>();

    /**
     * Maps a tapped tag label back to its TagInfo by name and opens that tag's url in
     * NormalWebActivity. A label with no matching TagInfo does nothing and sends no report.
     */
    private class TagClickListener implements TextListAdapter.OnTextClickListener {
        @Override
        public void onTextClick(String item) {
            DetailActivity.TagInfo tagInfo = findTag(item);
            if (tagInfo != null) {
                openWebPage(item, tagInfo.url);
                PbiReporter.pingClickTag(PbiReporter.TagClickType.DetailTagArea,
                        item, WebActivity.this.getNewsItem());
            }
        }
    }

    /**
     * Fragment plus query string for the bundled page, built only by initUrlParams in asset mode;
     * it stays null when a wapurl is given.
     */
    protected String articleUrl;
    /**
     * True only when the intent has a non-empty "wapurl". In that mode url is a remote address
     * loaded as is, and the header is bound from onPageFinished rather than onDataLoaded.
     */
    private boolean isLocalPage;
    /**
     * In wapurl mode, the address to load. In asset mode it briefly holds the encoded original URL
     * while articleUrl is built, and then the asset file name that loadPage appends to the asset
     * directory.
     */
    protected String url;
    private String topic;
    private String label;
    private String content;
    private String date;
    /**
     * When true, onDataLoaded starts the scroll timer that jumps to the comments once the page has
     * height; the timer clears it after the jump.
     */
    private boolean fromJtc;
    /**
     * When true, one LoginRefreshEvent is posted as the activity exits, by either the back path or
     * the swipe-away path; postLoginRefresh clears it so the event goes out only once.
     */
    private boolean fromUla;
    private SimpleDraweeView sourceLogo;
    private View logoIconArea;
    private TextView sourceLogoCustom;
    private WebView webView;
    private JsBridge jsBridge;

    private LoadingProgressBar loadingProgressBar;

    /**
     * firstLoad and redirectPending together tell the final onPageFinished of a navigation apart
     * from finishes caused by intermediate redirects. Source and rule-script injection runs only
     * on the final one.
     */
    private boolean firstLoad = true;
    private boolean redirectPending = false;
    /**
     * Set by onReceivedError and reset by loadPage in wapurl mode. While set, the next
     * onPageFinished skips the source and rule-script injection.
     */
    private boolean hasLoadError;

    private CommentBar commentBar;

    /**
     * Guards reportPageView, so the read-complete report goes out at most once per activity.
     */
    private boolean pageViewReported = false;
    /**
     * Also gates shouldTrackRead and trackCommercialExposure: no read tracking or ad exposure is
     * counted before the content is revealed.
     */
    private boolean pageShown = false; // 页面加载完全了，用来记录开始时间
    private DisplayType contentType; // 新闻类型
    private PageType listType; // 进入文章页的列表类型
    /**
     * Index passed to the effective-read reports in the scroll listener.
     */
    private int position;
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Built lazily by showErrorPage and set back to null by dismissErrorPage, so the next failure
     * inflates a fresh popup.
     */
    private PopupWindow errorPopup = null;
    /**
     * Set only when the window gains focus and never set back to false. handleLoadFailure waits on
     * it so the popup is not shown against an unfocused window.
     */
    private boolean windowFocused;
    /**
     * Makes trackCommercialExposure send its ping at most once per activity.
     */
    private boolean commercialExposed = false;
    /**
     * Both rects are reused on every scroll event so exposure checks do not allocate.
     */
    private Rect scrollRect = new Rect();
    private Rect commercialRect = new Rect();
    private DoubleScrollViewVertical doubleScrollView;
    private View statusBarBg;
    private LinedLayout hotLabelLayout;
    RelativeNewsLayout relativeNewsLayout;
    private NewsListCallback relativeNewsAdapter;
    private DetailCommercialContainer commercialContainer;
    private View gapDivider;
    /**
     * Grows with every loadRelatedNews call and is never cleared. Whether it is empty decides, in
     * showArticleContent, between the related-news section and the gap divider.
     */
    private List<NewsItem> relatedNewsList = new ArrayList<>();
    private TextView titleView;
    private TextView sourceView;
    private TextView timeView;

    protected boolean defaultFlag = true;

    /**
     * Makes the wapurl-mode header binding in onPageFinished happen only on the first qualifying
     * finish.
     */
    private boolean headerInitialized;
    /**
     * Publish time in seconds from the data's "publish_time". Zero means none was given, and
     * getPublishTime then falls back to the item's own text.
     */
    private int publishTime;
    private ArrayList<DetailActivity.TagInfo> tagList;
    private int aggrType;
    /**
     * URL of the last article whose effective read was reported while UserDataManager.isEmpty()
     * holds. Because it is static, scrolling the same article again, even in a new activity, does
     * not repeat that report.
     */
    private static volatile String lastTrackedUrl;
    private Timer scrollTimer;
    /**
     * Sends every navigation through shouldOverrideUrl and tracks redirects. After the final load
     * in wapurl mode it injects the source-capture and rule scripts, it injects the ad-block
     * script after every finish, and it binds the wapurl header once.
     */
    final class WebViewClientImpl extends WebViewClient {

        /**
         * The url at construction time: the remote address in wapurl mode, the asset file name
         * otherwise. RuleStore host matching and script lookup both use it.
         */
        private final String originalUrl;

        public WebViewClientImpl(String oldUrl) {
            originalUrl = oldUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation that arrives after a load has already started (firstLoad false) is
            // treated as a redirect, so the coming onPageFinished is not taken as final.
            if (!firstLoad) {
                redirectPending = true;
            }

            firstLoad = false;
            return WebActivity.this.shouldOverrideUrl(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            firstLoad = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.d("WebActivity", String.format("Load %s finished", url));

            // With no redirect pending, this finish ends the navigation. firstLoad goes back to
            // true so the block below runs and the next navigation starts fresh.
            if (!redirectPending) {
                firstLoad = true;
            }

            // Trace: with no redirect, onPageStarted clears firstLoad, and here it is set true
            // again and injection runs. With a redirect, shouldOverrideUrlLoading set
            // redirectPending, so this finish only clears it, and the later finish of the redirect
            // target injects.
            if (firstLoad && !redirectPending) {
                try {
                    if (isLocalPage && !hasLoadError && RuleStore.getStore().matchesHost(originalUrl)) {
                        // Sends the page's whole html to local_obj.showSource. That interface is
                        // registered only in wapurl mode, which matches the isLocalPage check
                        // above.
                        view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                                "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                        final String script = RuleStore.getStore().getScript(originalUrl);
                        if (!TextUtils.isEmpty(script)) {
                            // Posted to the view's queue so the host rule script runs as a later
                            // message, after the showSource call has been issued.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl("javascript:" + script);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // A redirect's finish clears the flag, so the finish of the redirect target can
                // count as final.
                redirectPending = false;
            }

            // Runs after every finish, redirects included. The cached asset text is passed to
            // loadUrl unchanged, so the asset itself must be a loadable URL such as a javascript:
            // one.
            String adblockScript = WebActivity.this.loadAdBlockScript();
            if (!TextUtils.isEmpty(adblockScript)) {
                view.loadUrl(adblockScript);
            }

            // In wapurl mode no onDataLoaded does the reveal, so the first finished page binds the
            // header, shows content, starts read timing and records the comment view, once only.
            if (isLocalPage && !headerInitialized) {
                headerInitialized = true;
                bindHeader();
                showArticleContent();
                // showArticleContent has just made the header visible; this mode hides it again.
                doubleScrollView.setHeaderViewVisible(View.GONE);
                pageShown = true;
                resumeTime = new Date();
                trackCommentView();
                markStartTime();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger2.d("WebActivity", String.format("Load %s error : %d : %s", failingUrl, errorCode, description));
            hasLoadError = true;
            handleLoadFailure();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private static String adBlockScript = null;
    /**
     * Reads the ad_block.js asset once per process into a static cache. If reading fails, whatever
     * was read, possibly an empty string, is cached and never retried; an empty script is then
     * skipped by the caller.
     */
    private String loadAdBlockScript() {
        if (adBlockScript != null) {
            return adBlockScript;
        }

        StringBuilder sb = new StringBuilder(2048);
        try {
            InputStreamReader reader = new InputStreamReader(SeNewsApplication.getAppContext()
                    .getAssets().open("ad_block.js"));
            BufferedReader bufferedReader = new BufferedReader(reader);
            String buffer;
            // readLine drops line breaks and the lines are joined with no separator, so the script
            // must not depend on newlines; a // comment would swallow everything after it.
            while ((buffer = bufferedReader.readLine()) != null) {
                sb.append(buffer);
            }
        } catch (Exception e) {
        }

        adBlockScript = sb.toString();
        return adBlockScript;
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
        // Tells the page the skin mode, for example javascript:YKSendMessage('mode', '["night"]')
        // in night mode and an empty mode string otherwise. The page must define YKSendMessage.
        webView.loadUrl(String.format("javascript:YKSendMessage('mode', '[\"%s\"]')",
                SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE ? "night" : ""));
    }

    @Override
    public void onStatusBarChanged() {
        // Pushes the current text size to the page, for example size 16 gives
        // javascript:YKSendMessage('fontsize', "[16]"). It then refreshes comment rows,
        // related-news fonts and the skin of the whole window.
        webView.loadUrl(String.format("javascript:YKSendMessage('fontsize', \"[%d]\")", SkinBinder.getTextSize()));
        commentAdapter.notifyDataSetChanged();
        relativeNewsLayout.applyFontSizes();
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
    }

    /**
     * Three sources in priority order: the publishTime number from loaded data (seconds, formatted
     * by NewsItem.formatTime), then the item's own text, then the intent's "time" string when
     * there is no item.
     */
    public String getPublishTime() {
        if (newsItem != null) {
            if (publishTime != 0) {
                return NewsItem.formatTime(publishTime);
            } else {
                return newsItem.getPublishTimeText();
            }
        } else {
            return date;
        }
    }

    public String getContent() {
        return content;
    }

    public PageType getListType() {
        return listType;
    }

    public String getLabel() {
        return label;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Must run before initUrlParams, because contentType chooses the asset page, the topic
     * fallback and the header variant.
     */
    private void readDetailExtras() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        date = intent.getStringExtra("time");
        sourceUrl = getIntent().getStringExtra("source");
        fromJtc = intent.getBooleanExtra("jtc", false);
        fromUla = intent.getBooleanExtra("ula", false);
        listType = (PageType) intent.getSerializableExtra("list_type");
        contentType = (DisplayType) intent.getSerializableExtra("ctype");
        // Toutiao's aggregation type of the article request; 1 (a plain article) unless given.
        aggrType = intent.getIntExtra("aggr_type", 1);
    }

    /**
     * Builds the load target for either mode. In asset mode label and topic are normalised and
     * URL-encoded, articleUrl is assembled, and url finally becomes the asset file name. In wapurl
     * mode nothing else is set here.
     */
    protected void initUrlParams() {
        if (getIntent().hasExtra("wapurl")) {
            url = getIntent().getStringExtra("wapurl");
            isLocalPage = !TextUtils.isEmpty(url);
        } else {
            isLocalPage = false;
        }

        if (!isLocalPage) {
            label = getIntent().getStringExtra("label");
            // An empty label falls back to the current tab's content, and a missing one ends up as
            // an empty string.
            if (TextUtils.isEmpty(label)) {
                label = SeNewsApplication.getTabContent();
            }
            topic = getIntent().getStringExtra("topic");
            if (topic == null) {
                topic = "";
            }
            if (label == null) {
                label = "";
            }

            // One fixed label value is rewritten to another before encoding.
            if (TextUtils.equals(label, "笑话")) {
                label = "段子";
            }
            String encodedLabel = label;
            String encodedTopic = topic;
            try {
                encodedLabel = URLEncoder.encode(encodedLabel, "utf-8");
                url = URLEncoder.encode(getOriginalUrl(), "utf-8");
                // With no topic, joke types use a fixed encoded topic, GIF uses "GIF", and all
                // others reuse the encoded label, so a label "news" gives topic=news.
                if (topic == null || topic.isEmpty()) {
                    if (contentType == DisplayType.DISPLAY_TYPE_JOKE ||
                            contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE) {
                        encodedTopic = URLEncoder.encode("段子", "utf-8");
                    } else if (contentType == DisplayType.DISPLAY_TYPE_GIF) {
                        encodedTopic = "GIF";
                    } else {
                        encodedTopic = encodedLabel;
                    }
                } else {
                    encodedTopic = URLEncoder.encode(encodedTopic, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                url = getOriginalUrl();
            }

            // GIF, JOKE and RECOMMENDED_JOKE load duanzi.html; every other type loads index.html.
            String pageName = "index.html";
            if (contentType == DisplayType.DISPLAY_TYPE_GIF || contentType == DisplayType.DISPLAY_TYPE_JOKE ||
                    contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE) {
                pageName = "duanzi.html";
            }

            // Result shape: #article?s=<encoded original url>&label=..&hid=<device
            // uuid>&imei=..&topic=..&api=<MIN_LOAD_PAGES>, followed by the optional mode=night,
            // fontsize, from, imagemode and src parameters added below.
            articleUrl = "#article?s=" + url + "&label=" + encodedLabel + "&hid="
                    + ScreenUtils.getDeviceUuid(this) + "&imei=" + ScreenUtils.getImei(this) + "&"
                    + "topic=" + encodedTopic + "&" + "api=" + ApiConfig.MIN_LOAD_PAGES;

            if (SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE) {
                articleUrl += "&mode=night";
            }

            articleUrl += "&fontsize=" + SkinBinder.getTextSize();
            articleUrl += "&from=" + getStartTypeName();

            // Image mode comes from cloud config, but Wi-Fi always forces 2.
            int imageMode = CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE);
            if (NetworkUtils.isWifi(this)) {
                imageMode = 2;
            }
            articleUrl += "&imagemode=" + imageMode;
            articleUrl += "&src=" + (isToutiaoType() ? "tt" : "yk");
            // url becomes the bare file name here; loadPage puts the asset directory path in front
            // of it.
            url = pageName;
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        readDetailExtras();
        initUrlParams();
        commentLayout = R.layout.activity_web;
        commentsEnabled = getStartType() == IntroLauncher.StartSource.UserStart;
    }

    /**
     * Registers three JS interfaces: "App" (JsBridge), "Activity" (ArticleJsBridge) and, in wapurl
     * mode only, "local_obj", the name the onPageFinished injection calls. JavaScript and DOM
     * storage are turned on for the page scripts.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        jsBridge = new JsBridge(this, webView);
        webView.addJavascriptInterface(jsBridge, "App");
        webView.addJavascriptInterface(new ArticleJsBridge(this), "Activity");
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (isLocalPage) {
            webView.addJavascriptInterface(new ShowSourceBridge(url, SeNewsApplication.getTabContent()), "local_obj");
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Remote WebView debugging follows the app's debuggable flag, so it is on only in
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // The NoSuchMethodError catch covers devices where this settings method is missing despite
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
            } catch (NoSuchMethodError e) {
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                super.getVisitedHistory(callback);
            }
        });

        // Must run after initUrlParams, because the client captures url, which is then the remote
        // address or the asset file name.
        webView.setWebViewClient(new WebViewClientImpl(url));
    }

    private void loadPage() {
        if (!isLocalPage) {
            String urlPath = "file:///android_asset/local_pages/detail_page/" + url;
            if (webView != null) {
                webView.loadUrl(urlPath);
            }
        } else {
            try {
                // A missing or different "requestData" listener throws here and is ignored, and
                // the page is still loaded.
                RequestDataCall requestDataCall = (RequestDataCall) jsBridge
                        .getJsListener("requestData");
                requestDataCall.loadNews(jsBridge, true);
            } catch (Exception e) {
            }
            hasLoadError = false;
            // Starting with firstLoad false means any navigation during this load marks a
            // redirect, and only the finish of its target is treated as final.
            firstLoad = false;
            redirectPending = false;
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    @Override
    protected boolean isCommentButtonEnabled(View view) {
        // The base result is discarded; the button is enabled only when
        // doubleScrollView.switchPage() returns 1.
        super.isCommentButtonEnabled(view);
        return isHeaderFirstShown();
    }

    private void initCommentBar() {
        commentBar = commentView.getCommentBar();
        commentBar.setInBlack(false);
    }

    private void initListObserver() {
        commentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Every change to the comment data re-runs openCommentList, which switches between the
        // list and the empty placeholders.
        commentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                openCommentList();
            }
        });
    }

    /**
     * Wires the two-part scroller, with the WebView as the first view and the comment list as the
     * second. Content, header and related news start hidden or gone until showArticleContent
     * reveals them.
     */
    private void initScrollViews() {
        loadingProgressBar = (LoadingProgressBar) findViewById(R.id.pb_loading);
        loadingProgressBar.setAnimDuratin(1500);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadingProgressBar.setAlpha(0.5f);
        }

        doubleScrollView = (DoubleScrollViewVertical) findViewById(R.id.double_scroll_view);
        hotLabelLayout = (LinedLayout) doubleScrollView.findViewById(R.id.hot_label);
        commercialContainer = (DetailCommercialContainer) doubleScrollView.findViewById(R.id.news_commercial_container);
        gapDivider = doubleScrollView.findViewById(R.id.gap_divider);
        relativeNewsLayout = (RelativeNewsLayout) doubleScrollView.findViewById(R.id.relative_news);
        relativeNewsLayout.setType(0);
        relativeNewsLayout.setRelatvieNewsText("相关新闻");
        doubleScrollView.initViews(true, true, false);
        doubleScrollView.setFirstFullParent(true);
        doubleScrollView.setScrollViewVisible(View.INVISIBLE);
        relativeNewsLayout.setVisibility(View.GONE);
        doubleScrollView.setHeaderViewVisible(View.INVISIBLE);

        WebView wv = (WebView) doubleScrollView.findViewById(R.id.webView);
        doubleScrollView.setFirstScrollView(wv);
        View secondView = doubleScrollView.findViewById(R.id.comment_list);
        doubleScrollView.setSecondScrollView(secondView);

        // Joke and GIF types show only the joke title. The normal header's views are looked up
        // only in the else branch, so titleView, timeView and sourceView stay null for those
        // types.
        if (contentType == DisplayType.DISPLAY_TYPE_GIF || contentType == DisplayType.DISPLAY_TYPE_JOKE ||
                contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_GIF ||
                contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE) {
            doubleScrollView.findViewById(R.id.news_title_joke).setVisibility(View.VISIBLE);
            doubleScrollView.findViewById(R.id.header_normal).setVisibility(View.GONE);
        } else {
            doubleScrollView.findViewById(R.id.news_title_joke).setVisibility(View.GONE);
            doubleScrollView.findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
            titleView = (TextView) doubleScrollView.findViewById(R.id.news_title);
            timeView = (TextView) doubleScrollView.findViewById(R.id.news_time);
            sourceView = (TextView) doubleScrollView.findViewById(R.id.news_source);
            // Articles opened from a top push show no time.
            if (getStartType() == IntroLauncher.StartSource.FromTopPush) {
                timeView.setVisibility(View.GONE);
            }
        }
        // Tracks one scroll gesture from its first drag to the end of the fling. The gesture is
        // reported only if the WebView moved more than 10 px, so a move from 200 to 205 is not
        // reported.
        doubleScrollView.setOnScrollVerticalListener(new DoubleScrollViewVertical.ScrollVerticalListenerAdapter() {
            boolean started = false;
            int startScrollY;
            long startTime;
            @Override
            public void onDragging() {
                if (!started) {
                    startScrollY = webView.getScrollY();
                    started = true;
                    startTime = new Date().getTime();
                }
            }

            @Override
            public void onFlingEnd() {
                if (started) {
                    started = false;
                    long endTime = new Date().getTime();
                    int endScrollY = webView.getScrollY();
                    if (Math.abs(endScrollY - startScrollY) > 10) {
                        // Content height in screen pixels: content height times the zoom scale,
                        // for example 3000 at scale 2.0 gives 6000.
                        int total = (int)(webView.getContentHeight() * webView.getScale());
                        PbiReporter.pingArticleScroll(getNewsItem(), getStartType(),
                                (int) (startTime / 1000), (int) (endTime / 1000),
                                startScrollY,
                                endScrollY,
                                total, webView.getHeight());
                        Logger2.d("WebActivity", String.format("PingScroll : curScroll: %d, viewPort : %d, total: %d",
                                endScrollY, webView.getHeight(), total));
                    }
                }
            }

            @Override
            public void onScrollChanged(DoubleScrollViewVertical.ScrollState state, int curScroll, int maxScroll, int stepDist) {
                // Counts as a read when scrolling inside the inner view or the second view, or in
                // the first view once stepDist + curScroll reaches 80% of maxScroll; for example
                // maxScroll 1000, curScroll 780 and stepDist 30 give 810, which is at least 800.
                if (state == DoubleScrollViewVertical.ScrollState.Scroll_Inner
                        || state == DoubleScrollViewVertical.ScrollState.Scroll_Second ||
                        (state == DoubleScrollViewVertical.ScrollState.Scroll_First && stepDist > 0 && maxScroll > 0 &&
                                stepDist + curScroll >= maxScroll * 4 / 5.0)) {
                    // When UserDataManager is not empty, every qualifying event sends an effective
                    // read. When it is empty, the read is reported only once per article URL,
                    // tracked by lastTrackedUrl, and also triggers onIndexChanged(1000).
                    if (!UserDataManager.isEmpty() || !TextUtils.equals(newsItem.url, lastTrackedUrl)) {
                        if (UserDataManager.isEmpty()) {
                            lastTrackedUrl = newsItem.url;
                            reportEffectiveRead(position, getStartType());
                            onIndexChanged(1000);
                        } else {
                            sendEffectiveRead(position, getStartType());
                        }
                    }
                    // The enter event is tracked on every qualifying scroll, whichever read branch
                    // ran.
                    trackEnterEvent();
                }
                // Ad exposure is rechecked on every scroll change; trackCommercialExposure itself
                // makes sure the ping goes out only once.
                trackCommercialExposure();

            }
        });
    }

    private void startLoading() {
        loadingProgressBar.start();
    }

    /**
     * Hides the bar as well as cancelling it, so it does not stay on screen after the content
     * appears or a load fails.
     */
    private void stopLoading() {
        loadingProgressBar.setVisibility(View.INVISIBLE);
        loadingProgressBar.cancel();
    }

    private void resetContentBackground() {
        if (commentView != null && commentView.getCommentBar() != null) {
            commentView.getCommentBar().setBackgroundColor(Color.WHITE);
        }
    }

    private void initStatusBar() {
        // From KitKat the status-bar spacer is sized to the real status-bar height, matching the
        // full-screen status bar style this activity returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarBg = findViewById(R.id.status_bar_bg);
            statusBarBg.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(this);
            statusBarBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean allowComments() {
        return false;
    }

    private void initLogoViews() {
        logoIconArea = findViewById(R.id.logo_icon_area);
        sourceLogo = (SimpleDraweeView) findViewById(R.id.news_source_logo);
        sourceLogoCustom = (TextView) findViewById(R.id.news_source_logo_custom);
    }

    /**
     * Picks the header variant with the same four content types as initScrollViews, so it only
     * touches views that were looked up there.
     */
    private void bindHeader() {
        if (contentType == DisplayType.DISPLAY_TYPE_GIF || contentType == DisplayType.DISPLAY_TYPE_JOKE ||
                contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_GIF ||
                contentType == DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE) {
            bindJokeHeader();
        } else {
            bindNormalHeader();
        }
    }

    private void bindNormalHeader() {
        titleView.setText(getDisplayTitle());
        timeView.setText(getPublishTime());
        sourceView.setText(getSourceName());

        bindExtraInfo();
    }

    private void bindJokeHeader() {
        TextView titleJoke = (TextView) doubleScrollView.findViewById(R.id.news_title_joke);
        titleJoke.setText(getDisplayTitle());
    }

    private void bindExtraInfo() {
    }

    @Override
    protected boolean isSlidable() {
        return true;
    }

    @Override
    protected void bindCommentListeners() {
        super.bindCommentListeners();

        if (commentListWrapper != null) {
            View noCommentHeader = commentListWrapper.findViewById(R.id.comment_no_comment_header);
            if (noCommentHeader != null) {
                View labelIcon = noCommentHeader.findViewById(R.id.label_icon);
                if (labelIcon != null) {
                    labelIcon.setBackgroundColor(getResources().getColor(R.color.comment_label_recent_color));
                }

                View labelText = noCommentHeader.findViewById(R.id.label_text);
                if (labelText != null && labelText instanceof TextView) {
                    ((TextView) labelText).setText("最新评论");
                }
            }
        }
    }

    @Override
    protected void initCommentViews() {
        super.initCommentViews();

        if (slidingLayout != null) {
            slidingLayout.setOnFinishListener(new SlidingFinishListener());
        }

        initStatusBar();
        resetContentBackground();
        initLogoViews();
        initCommentBar();
        initListObserver();
        initScrollViews();
        initWebView();
        loadPage();
        startLoading();

        RefreshNotifier.getInstance().addListener(this);
    }

    /**
     * Swipe-to-close path: stops the timer, posts any pending login refresh and finishes with no
     * transition animation. Unlike exitPage it does not dismiss the error popup.
     */
    private class SlidingFinishListener implements SlidingLayout.SlidingFinishListener {
        @Override
        public void onFinish(Activity activity) {
            if (activity != null && activity instanceof WebActivity) {
                stopScrollTimer();
                postLoginRefresh();
                activity.finish();
                WebActivity.this.overridePendingTransition(0, 0);
            }
        }
    }

    public void setSlideEnabled(boolean enabled) {
        if (slidingLayout != null) {
            slidingLayout.setSlideEnable(enabled);
        }
    }

    /**
     * Polls 50 ms after start and then every 100 ms, on the UI thread because the WebView is read.
     * Once the content height is non-zero it clears fromJtc, jumps to the comments 300 ms later
     * and stops polling. The null check keeps a second call from starting a second timer.
     */
    private void startScrollTimer() {
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int total = (int) (webView.getContentHeight() * webView.getScale());
                            if (total != 0){
                                fromJtc = false;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doubleScrollView.jumpToSecondView();
                                    }
                                }, 300);
                                stopScrollTimer();
                            }
                        }
                    });
                }
            }, 50, 100);
        }
    }

    /**
     * Cancels and purges the timer and sets it to null, so startScrollTimer can create a new one
     * later.
     */
    private void stopScrollTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer.purge();
            scrollTimer = null;
        }
    }

    @Override
    public void onShow() {
        Intent intent = new Intent(this, JuBaoActivity.class);
        String url = getIntent().getStringExtra("wapurl");
        if (url == null || url.isEmpty()) {
            url = getIntent().getStringExtra("url");
        }

        SeNewsApplication.setPendingShare(getNewsItem());
        intent.putExtra(JuBaoActivity.EXTRA_URL, url);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onCommentHidden() {
        exitPage();
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());


        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
        } catch (NoSuchMethodException nsme) {
        } catch (InvocationTargetException ite) {
        } catch (IllegalAccessException ie) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (InvocationTargetException ite) {

        } catch (IllegalAccessException ie) {
        }
    }

    @Override
    protected boolean shouldTrackRead() {
        return pageShown;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopScrollTimer();
        doubleScrollView.onDestroy();
        if (jsBridge != null) {
            jsBridge.onDestroy();
        }
        webView = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the read-complete report the first time only; later calls do nothing.
     */
    public void reportPageView() {
        if (!pageViewReported) {
            pageViewReported = true;
            ReportDispatcher.getDispatcher().reportReadComplete(this, getNewsItem(),
                    getStartType());
        }
    }

    @Override
    public void popSubPage() {
        if (subPageDepth == 1) {
            dismissComposer();
            setSlideEnabled(true);
        }
    }

    @Override
    protected void openCommentList() {
        if (commentAdapter.getCount() > 1) {
            if (commentListWrapper != null) {
                commentListWrapper.findViewById(R.id.no_comment_sign).setVisibility(View.GONE);
                commentListWrapper.findViewById(R.id.comment_no_comment_header)
                        .setVisibility(View.GONE);
            }

            commentListView.setVisibility(View.VISIBLE);
        } else {
            commentListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCommentCountUpdated(int count) {
        super.onCommentCountUpdated(count);
        doubleScrollView.jumpToSecondView();
    }

    /**
     * Full-window popup sized to the visible display frame and inflated once per failure. Tapping
     * anywhere retries loadPage and dismisses the popup, and the back control exits. If the
     * activity is not resumed, the popup is built but not shown.
     */
    private void showErrorPage() {
        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        if (errorPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.error_page, null);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitPage();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                    dismissErrorPage();
                }
            });
            errorPopup = new PopupWindow(view, visibleFrame.width(), visibleFrame.height());
            // A background drawable is set because PopupWindow uses it for back-key and
            // outside-touch handling.
            errorPopup.setBackgroundDrawable(new BitmapDrawable());

            SkinBinder.applyTagStringTree(view);
        }

        if (getLifecycleState() == BaseActivity.ActivityState.Resumed) {
            errorPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, visibleFrame.left, visibleFrame.top);
        }
    }

    public void dismissErrorPage() {
        if (errorPopup != null) {
            errorPopup.dismiss();
            errorPopup = null;
        }
    }

    /**
     * If the window has no focus yet, the check is retried once after 100 ms. If focus still has
     * not arrived, no popup is shown and only the loading bar is gone.
     */
    public void handleLoadFailure() {
        stopLoading();
        if (windowFocused) {
            showErrorPage();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (windowFocused) {
                        showErrorPage();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is recorded; losing focus leaves windowFocused true.
        if (hasFocus) {
            windowFocused = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (doubleScrollView != null) {
            // Saves the scroller position under the same key onDataLoaded uses to restore it.
            scrollStates.put(getOriginalUrl(), doubleScrollView.getCurState());
        }
    }

    private boolean isHeaderFirstShown() {
        return doubleScrollView.switchPage() == 1;
    }

    /**
     * Common exit path: dismisses the error popup, stops the timer, posts any pending login
     * refresh, finishes and plays the slide-out animation.
     */
    private void exitPage() {
        dismissErrorPage();
        stopScrollTimer();
        postLoginRefresh();
        finish();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void postLoginRefresh() {
        if (fromUla) {
            fromUla = false;
            LoginRefreshEvent eve = new LoginRefreshEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(eve);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one sub-page level first, and leaves the article only when no sub-page is
        // open.
        if (subPageDepth > 0) {
            popSubPage();
        } else {
            exitPage();
        }
    }

    /**
     * Ends loading and reveals the content. Exactly one of the related-news section and the gap
     * divider is visible, depending on whether any related news has been loaded.
     */
    void showArticleContent() {
        stopLoading();
        doubleScrollView.setScrollViewVisible(View.VISIBLE);
        doubleScrollView.setDragEnabled(true);
        relativeNewsLayout.setVisibility(relatedNewsList.isEmpty() ? View.GONE : View.VISIBLE);
        gapDivider.setVisibility(relatedNewsList.isEmpty() ? View.VISIBLE : View.GONE);
        doubleScrollView.setHeaderViewVisible(View.VISIBLE);
        doubleScrollView.requestLayout();
    }

    /**
     * Builds tag chips from tagList, skipping null entries and empty names. findTag resolves taps
     * by name, so when two tags share a name the first one wins.
     */
    private void bindTagList() {
        List<DetailActivity.TagInfo> tagList = getTagList();
        if (tagList != null && tagList.size() > 0) {
            List<String> items = new ArrayList<String>();
            for (DetailActivity.TagInfo tagInfo : tagList) {
                if (tagInfo != null && !TextUtils.isEmpty(tagInfo.tagName)) {
                    items.add(tagInfo.tagName);
                }
            }
            hotLabelLayout.setAdapter(
                    new TextListAdapter(
                            this,
                            items,
                            R.layout.search_label_item_layout,
                            new TagClickListener()));

            // In wapurl mode the top padding is set equal to the bottom padding.
            if (isLocalPage) {
                hotLabelLayout.setPadding(hotLabelLayout.getPaddingLeft(),
                        hotLabelLayout.getPaddingBottom(),
                        hotLabelLayout.getPaddingRight(),
                        hotLabelLayout.getPaddingBottom());

            }

            SkinBinder.applyTagStringTree(hotLabelLayout);
        }
    }

    @Override
    public String getAuthor() {
        return isLocalPage ? url : super.getAuthor();
    }

    /**
     * Asset mode does the full reveal here. In wapurl mode onPageFinished already did it, so only
     * the tags are bound. Either way it then jumps to the comments (fromJtc) or restores the saved
     * scroll position.
     */
    public void onDataLoaded() {
        if (!isLocalPage) {
            pageShown = true;
            resumeTime = new Date();
            trackCommentView();
            markStartTime();
            bindHeader();
            bindTagList();
            showArticleContent();
        } else {
            bindTagList();
        }

        if (fromJtc) {
            startScrollTimer();
        } else {
            // The restore runs 150 ms later, giving the requestLayout from showArticleContent time
            // to take effect first.
            if (scrollStates.containsKey(getOriginalUrl())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doubleScrollView != null) {
                            doubleScrollView.restoreState(scrollStates.get(getOriginalUrl()));
                        }
                    }
                }, 150);
            }
        }
        // Marks the render time and reports that the content request finished.
        ReportFlagsExt.renderTime = System.currentTimeMillis();
        PbiReporter.pingRequestNewsContent();
    }

    public int getAggrType() {
        return aggrType;
    }

    public List<DetailActivity.TagInfo> getTagList() {
        return tagList;
    }

    /** Tags parsed from the loaded content; shown under the article by onDataLoaded. */
    public void setTagList(ArrayList<DetailActivity.TagInfo> tagList) {
        this.tagList = tagList;
    }

    /**
     * Linear search by name that returns the first match, or null when tagList is null or has no
     * match.
     */
    private DetailActivity.TagInfo findTag(String tagName) {
        if (tagList != null) {
            for (DetailActivity.TagInfo tagInfo : tagList) {
                if (tagInfo != null && TextUtils.equals(tagInfo.tagName, tagName)) {
                    return tagInfo;
                }
            }
        }
        return null;
    }

    /**
     * Answers a page request: calls the page's callback function with the JSON result text. Results
     * arrive on network threads, so the script runs on the UI thread.
     */
    public void callbackToPage(final String callbackName, final String json) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: callback "cb" with JSON {"a":1} loads javascript:cb("{\"a\":1}"); a
                // null json becomes the string "null".
                if (webView != null) {
                    // Passed as a quoted JS string, as JsBridge answers page calls.
                    webView.loadUrl(String.format("javascript:%s(%s)", callbackName,
                            JSONObject.quote(String.valueOf(json))));
                }
            }
        });
    }

    /**
     * Screen rect (left, top, right, bottom) of an element the page gives as x, y, width, height.
     */
    public int[] getImageRect(int x, int y, int width, int height) {
        // Example: x=10, y=20, width=100, height=50 become left 10, top 20, right 110, bottom 70
        // before scaling.
        return getElementBounds(x, y, x + width, y + height);
    }

    /**
     * The argument goes between single quotes as is; ("show", "abc") loads javascript:show('abc').
     */
    public void callJsWithArg(String s, String arg){
        Logger2.d("WebActivity", "callJs: " + s + "(" + arg + ")");
        String jsFun = String.format("javascript:%s(", s);
        jsFun += ("'" + arg + "'");
        jsFun += ")";
        if (webView != null) {
            webView.loadUrl(jsFun);
        }
    }

    /**
     * Each argument is quoted and followed by a comma, and the last comma is removed only when
     * there are arguments. {"a","b"} gives javascript:f('a','b'), and no arguments give f(). Only
     * the argument count is logged.
     */
    public void callJsWithArgs(String s, String args[]) {
        Logger2.d("WebActivity", "callJs: " + s + "(" + args.length+ ")");
        StringBuilder jsFun = new StringBuilder(String.format("javascript:%s(", s));
        for (int i = 0; i < args.length; ++i) {
            jsFun.append('\'');
            jsFun.append(args[i]);
            jsFun.append("',");
        }
        if (args.length > 0) {
            jsFun.deleteCharAt(jsFun.length()-1);
        }
        jsFun.append(')');
        if (webView != null) {
            webView.loadUrl(jsFun.toString());
        }
    }

    /*
     * 赋值新闻数据
     */
    public void updateNewsItem(JSONObject data, String tagText, String filterTitle, String source) {
        if (newsItem != null) {
            newsItem.setTagText(tagText);
            if (data != null && data.has("source_url")) {
                String sourceUrl = data.optString("source_url");
                if (!TextUtils.isEmpty(sourceUrl)) {
                    newsItem.coverUrl = sourceUrl;
                }
            }
            if (data != null && data.has("publish_time")) {
                publishTime = data.optInt("publish_time");
            }
        } else {
            newsItem = NewsParserRegistry.getInstance().parseItem("COMMON",
                    data, NewsParser.LIST_NAME, 0);
            if (newsItem != null) {
                newsItem.setTagText(tagText);
                newsItem.primaryIdText = filterTitle;
                newsItem.secondaryIdText = source;
                loadImage(newsItem.imageUrls[0]);
            }
        }
    }

    /**
     * Parses each entry with the parser that isToutiaoType() selects and tags it with the given
     * title, rank, label and host flag. The first exception ends the loop, but items parsed before
     * it are kept. The whole accumulated list is then handed to the layout, with the adapter
     * created only once.
     */
    public void loadRelatedNews(JSONArray newsArray, String filterTitle, int newsType,
                                String tagName, boolean isHost) {
        try {
            for (int i=0; i<newsArray.length(); ++i) {
                NewsItem newsItem = null;
                if (isToutiaoType()) {
                    newsItem = ToutiaoUrlParser.getInstance().parse(
                            (JSONObject) newsArray.get(i), NewsParser.LIST_NAME, 1);
                } else {
                    newsItem = NewsParserRegistry.getInstance()
                            .parseItem("COMMON", (JSONObject) newsArray.get(i),
                                    NewsParser.LIST_NAME, 1);
                }
                if (newsItem != null) {
                    newsItem.primaryIdText = filterTitle;
                    newsItem.topRank = newsType;
                    newsItem.leftLabel = tagName;
                    newsItem.hasLeftLabel = isHost;

                    relatedNewsList.add(newsItem);
                    loadImage(newsItem.imageUrls[0]);
                }
            }
        } catch (Exception e) {
        }

        if (!relatedNewsList.isEmpty()) {
            if (relativeNewsAdapter == null) {
                relativeNewsAdapter = new NewsListCallback(this, PageType.e_type_webview);
            }
            relativeNewsLayout.addNewsList(relatedNewsList, relativeNewsAdapter);
        }
    }

    /**
     * Only items that report isCommercial are bound; anything else is ignored.
     */
    public void showCommercial(NewsItem commercialNews) {
        if (commercialNews != null && commercialNews.isCommercial() && commercialContainer != null) {
            commercialContainer.bindCommercialInfo(commercialNews);
        }
    }

    /**
     * Pings once, when the page is shown, an ad is bound, both views are visible and the ad's
     * screen rect lies entirely inside the scroller's. For example, scroller 0,100 to 1080,1900
     * and ad top 1850 with height 200: its bottom is 2050, so no ping. Which ping is sent depends
     * on item.loaded.
     */
    private void trackCommercialExposure() {
        NewsItem item = commercialContainer.getCommercialInfo();
        if (pageShown && !commercialExposed && item != null
                && commercialContainer != null && commercialContainer.getVisibility() == View.VISIBLE
                && doubleScrollView != null && doubleScrollView.getVisibility() == View.VISIBLE) {
            int[] location = new int[]{0, 0};
            doubleScrollView.getLocationOnScreen(location);
            scrollRect.left = location[0];
            scrollRect.top = location[1];
            scrollRect.right = scrollRect.left + doubleScrollView.getWidth();
            scrollRect.bottom = scrollRect.top + doubleScrollView.getHeight();

            location = new int[]{0, 0};
            commercialContainer.getLocationOnScreen(location);
            commercialRect.left = location[0];
            commercialRect.top = location[1];
            commercialRect.right = commercialRect.left + commercialContainer.getWidth();
            commercialRect.bottom = commercialRect.top + commercialContainer.getHeight();

            if (scrollRect.contains(commercialRect)) {
                commercialExposed = true;
                if (item.loaded) {
                    PbiReporter.pingCommercialTtEvent(PbiReporter.CommercialEventType.Show_In_List,
                            PbiReporter.ClickType.NotClick, item);
                } else {
                    PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Show_In_List,
                            PbiReporter.ClickType.NotClick,
                            commercialContainer.getCommercialInfo());
                }
            }
        }
    }

    /**
     * Preloads an image through ScreenUtils so it is cached before display. Empty URLs are
     * skipped, IllegalStateException is logged at verbose level and other failures are ignored.
     */
    private void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                ScreenUtils.loadImage(url, null, null);
            } catch (IllegalStateException e) {
                Logger2.v("WebActivity", "ImageLoader的Config被gc回收了，暂时先不用关注吧");
            } catch (Exception e) {
            }

        }
    }

    /**
     * Held for callers through the setter and getter; nothing else in this class reads it.
     */
    private JSONArray relatedNewsArray;
    public void setRelatedNewsArray(JSONArray relatedNewsArray) {
        this.relatedNewsArray = relatedNewsArray;
    }

    public void onRelatedNewsLoaded(boolean result, List<String> likeNewsList){
    }

    public JSONArray getRelatedNewsArray() {
        return this.relatedNewsArray;
    }

    /**
     * Converts page coordinates to window pixels by scaling with the WebView zoom and adding the
     * WebView's window offset. For example, scale 2 and offset (0,150) turn (10,20,110,70) into
     * [20,190,220,290], ordered left, top, right, bottom.
     */
    public int[] getElementBounds(int left, int top, int right, int bottom) {
        float scale = webView.getScale();
        int[] webViewLoc = new int[2];
        webView.getLocationInWindow(webViewLoc);
        int[] res = new int[4];
        res[0] = (int)(left * scale) + webViewLoc[0];
        res[2] = (int)(right * scale) + webViewLoc[0];
        res[1] = (int)(top * scale) + webViewLoc[1];
        res[3] = (int)(bottom * scale) + webViewLoc[1];
        return res;
    }

    /**
     * Only the "tagsearch" host does anything: it opens the url query value titled by key and
     * reports the tag click. Every app-scheme URL is consumed, since the method always returns
     * true.
     */
    private boolean handleAppScheme(WebView view, Uri uri) {
        switch (uri.getHost()) {
            case "tagsearch":
                String url = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("key");
                openWebPage(title, url);
                PbiReporter.pingClickTag(PbiReporter.TagClickType.DetailPage,
                        title, this.getNewsItem());
                break;
        }
        return true;
    }

    /**
     * The first custom scheme returns false and is left to the WebView, and the second goes to
     * handleAppScheme. Any other URL is loaded by hand in this same WebView and true is returned.
     * A request for the original URL loads getChannelName() when that is non-empty, collapses the
     * header and flings back to the top.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        boolean result = false;
        if (view != null) {
            Uri uri = Uri.parse(url);
            switch (uri.getScheme()) {
                case "sogoumsesdk":
                    break;
                case "sogoutopten":
                    result = handleAppScheme(view, uri);
                    break;
                default:
                    String loadUrl;
                    if (url.equalsIgnoreCase(getOriginalUrl())) {
                        loadUrl = getChannelName();
                        if (TextUtils.isEmpty(loadUrl)) {
                            loadUrl = getOriginalUrl();
                        }
                        doubleScrollView.hideGapView();
                        doubleScrollView.setHeaderViewVisible(View.GONE);
                        doubleScrollView.flingBackToTop();
                    } else {
                        loadUrl = url;
                    }
                    view.loadUrl(loadUrl);
                    result = true;
            }
        }
        return result;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        TextView newsTitle = (TextView) findViewById(R.id.news_title);
        newsTitle.setText(title);
    }

    @Override
    public void setSourceUrl(String sourceUrl) {
        super.setSourceUrl(sourceUrl);
        if (sourceView != null) {
            sourceView.setText(sourceUrl);
        }
    }

    /**
     * Shows how long ago the article was published; timeStamp is in milliseconds.
     */
    public void setPublishTime(long timeStamp) {
        String elapseTime = NewsItem.formatElapsed((int) (timeStamp / 1000),
                (int) (System.currentTimeMillis() / 1000));
        // timeStamp is converted from milliseconds to seconds and compared with the current time.
        // An empty result leaves the time view unchanged and does not make it visible.
        if (!TextUtils.isEmpty(elapseTime)) {
            timeView.setText(elapseTime);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a URL in NormalWebActivity with a title and a slide-in animation; both the tag taps
     * and the tagsearch scheme use it.
     */
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(this, NormalWebActivity.class);
        intent.putExtra(NormalWebActivity.EXTRA_TITLE, title);
        intent.putExtra(NormalWebActivity.EXTRA_URL, url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
