/*
 * Exposes one object to page JavaScript through WebView and routes string-named page calls to
 * JsCall handlers, returning each handler's result to a named page callback. The constructor fills
 * a name-to-handler map; SendMessage looks up a handler, posts it to the activity's UI thread, and
 * passes its return value as a JSON string literal through a javascript: URL. Data staged with
 * putData is handed to the page once through getData. After onDestroy clears the activity and
 * view, SendMessage returns false and getStartupParam returns an empty string. Handlers hold the
 * activity only through weak references.
 */
package com.evrovan.toptennews.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.event.ActivityTypeHolder;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoJsBridge;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    private static final String TAG = JsBridge.class.getSimpleName();

    /**
     * Accepts only dotted JavaScript identifiers such as window.app.onResult; the callback name is
     * pasted into a javascript: URL, so a name with spaces, parentheses or quotes is refused and
     * no callback is made.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private WebActivity webActivity;
    private WebView webView;
    /**
     * Payloads staged by native code for the page; the first getData read of a key removes its
     * entry.
     */
    private Map<String, String> dataMap;
    /**
     * Handler per page function name, filled once in the constructor.
     */
    private Map<String, JsCall> jsListeners;

    public static final String FUNC_PINGBACK = "pingbackFromPage";
    public static final String FUNC_ON_LOAD_DATA_ERROR = "onLoadDataError";
    public static final String FUNC_REQUEST_DATA = "requestData";
    public static final String FUNC_REQUEST_FILE = "requestFile";
    public static final String FUNC_NOTIFY_DATALOADED = "notifyDataLoaded";
    public static final String FUNC_onScrollNearEnd = "onScrollNearEnd";
    public static final String FUNC_ShowBigImage = "showBigImage";
    public static final String FUNC_ON_CLICK_IMAGE = "onClickImage";

    public static final String FUNC_SETAPPROVED = "setApproved";
    public static final String FUNC_GETAPPROVED = "getApproved";

    public static final String FUNC_GETTIME = "getTime";

    public static final int DETAIL_PAGE_API_VERSION = 4;

    /**
     * Returns the handler registered under the given name; null when no handler is registered
     * for it.
     */
    public JsCall getJsListener(String funcName) {
        if (jsListeners == null || jsListeners.isEmpty()) {
            return null;
        }
        return jsListeners.get(funcName);
    }

    /**
     * Every handler gets the same activity. The Toutiao data handler sits under
     * requestData_toutiao, a key the page never sends itself; SendMessage rewrites requestData to
     * it.
     */
    public JsBridge(WebActivity activity, WebView webView) {
        webActivity = activity;
        this.webView = webView;
        dataMap = new HashMap<>();
        jsListeners = new HashMap<>();
        jsListeners.put(FUNC_GETAPPROVED, new GetApprovedCall(webActivity));
        jsListeners.put(FUNC_SETAPPROVED, new ApprovalStateCall(webActivity));
        jsListeners.put(FUNC_GETTIME, new GetTimeCall(webActivity));
        jsListeners.put(FUNC_NOTIFY_DATALOADED, new NotifyDataLoadedCall(webActivity));
        jsListeners.put(FUNC_REQUEST_DATA, new RequestDataCall(webActivity));
        jsListeners.put(FUNC_REQUEST_FILE, new RequestFileCall(webActivity));
        jsListeners.put(FUNC_PINGBACK, new PingbackCall(webActivity));
        jsListeners.put(FUNC_REQUEST_DATA + "_toutiao", new ToutiaoJsBridge(webActivity));
        jsListeners.put(FUNC_onScrollNearEnd, new ScrollNearEndCall(webActivity));
        // Keys follow the page's function names: showBigImage is served by ScrollImagesCall and
        // onClickImage by ShowBigImageCall.
        jsListeners.put(FUNC_ShowBigImage, new ScrollImagesCall(webActivity));
        jsListeners.put(FUNC_ON_CLICK_IMAGE, new ShowBigImageCall(webActivity));
        jsListeners.put(FUNC_ON_LOAD_DATA_ERROR, new LoadDataErrorCall(webActivity));
    }

    /**
     * After this, SendMessage and getStartupParam refuse page calls; the handler map and staged
     * data stay in place.
     */
    public void onDestroy() {
        webActivity = null;
        webView = null;
    }

    /**
     * Overwrites any earlier payload under the same key.
     */
    public void putData(String key, String data) {
        dataMap.put(key, data);
    }

    /**
     * WebView invokes this on a background thread, not the UI thread, so it only validates and
     * dispatches. The boolean tells the page whether a handler was found and queued, not whether
     * the handler succeeded.
     */
    @JavascriptInterface
    public boolean SendMessage(final String funcName, final String param, final String callback) {
        Logger2.d(TAG, String.format("Received Page Call : %s", funcName));
        // Refuses calls with no name, after onDestroy, while the activity is finishing, or once
        // the registry no longer lists the activity.
        if (TextUtils.isEmpty(funcName) || webActivity == null || webView == null || webActivity.isFinishing() || !EventRegistry.getInstance().containsActivity(webActivity)) {
            return false;
        }

        String newFuncName = funcName;
        // For Toutiao articles requestData becomes requestData_toutiao; every other name passes
        // unchanged.
        if (webActivity.isToutiaoType() && funcName.equals(FUNC_REQUEST_DATA)) {
            newFuncName = FUNC_REQUEST_DATA + "_toutiao";
        }

        final JsCall call = jsListeners.get(newFuncName);
        if (call == null) {
            return false;
        }

        // Handlers touch the activity's views, so they run on the UI thread; an unknown name has
        // already returned false synchronously above.
        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checks webView because onDestroy may run between posting and running.
                if (call == null || webView == null) {
                    return;
                }
                String result = call.handle(param, JsBridge.this);

                if (callback != null && !callback.isEmpty()
                        && CALLBACK_NAME.matcher(callback).matches()) {
                    // Wraps the result as a JSON string literal, e.g. result {"a":1} gives
                    // javascript:cb("{\"a\":1}"). A null result goes through String.valueOf and
                    // reaches the page as the string "null". U+2028 and U+2029 are escaped too
                    // because they may appear raw in JSON strings but end a line inside older
                    // JavaScript string literals.
                    String returnToPage = "javascript:" + callback + "("
                            + JSONObject.quote(String.valueOf(result))
                                    .replace("\u2028", "\\u2028")
                                    .replace("\u2029", "\\u2029")
                            + ")";
                    webView.loadUrl(returnToPage);
                }
            }
        });
        return true;
    }

    /**
     * Overloads for pages that omit the callback or both arguments; the missing ones go in as null
     * and the dispatch result is dropped.
     */
    @JavascriptInterface
    public void SendMessage(String funcName, String param) {
        SendMessage(funcName, param, null);
    }

    @JavascriptInterface
    public void SendMessage(String funcName) {
        SendMessage(funcName, null, null);
    }

    /**
     * One-shot read: a found entry is removed before returning, so a second call with the same key
     * gets the default empty-content JSON. Unlike SendMessage it keeps working after onDestroy.
     */
    @JavascriptInterface
    public String getData(String key) {
        String data = dataMap.get(key);
        if (data == null) {
            data = "{\"content\":\"\"}";
        } else {
            dataMap.remove(key);
        }
        return data;
    }

    /**
     * Gives the article URL only while the activity is alive and registered.
     */
    @JavascriptInterface
    public String getStartupParam() {
        if (webActivity == null || webView == null || webActivity.isFinishing() ||
                !EventRegistry.getInstance().containsActivity(webActivity)) {
            return "";
        }
        return webActivity.getArticleUrl();
    }

    /**
     * Base for page-call handlers. The activity is held weakly, so each handler null-checks
     * getActivity() and returns a fallback once the activity is gone. Through SendMessage, handle
     * runs on the UI thread and its return value becomes the callback argument.
     */
    public static abstract class JsCall {
        private WeakReference<WebActivity> activityRef;

        public JsCall(WebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public WebActivity getActivity() {
            return activityRef.get();
        }

        public abstract String handle(String content, JsBridge bridge);
    }

    /**
     * Forwards the page's load failure to the activity; the page gets an empty string back.
     */
    private static class LoadDataErrorCall extends JsCall {

        public LoadDataErrorCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity != null) {
                activity.handleLoadFailure();
            }
            return "";
        }
    }

    /**
     * Returns null, which reaches the page callback as the string "null".
     */
    private static class NotifyDataLoadedCall extends JsCall {

        public NotifyDataLoadedCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity != null) {
                activity.onDataLoaded();
            }
            return null;
        }
    }

    /**
     * Reports a page view through the activity when the page says it is near its end.
     */
    private static class ScrollNearEndCall extends JsCall {

        public ScrollNearEndCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity != null) {
                activity.reportPageView();
            }
            return "";
        }

    }

    /**
     * Passes the negation of the current isCommentable flag to NewsListCallback.setApproved and
     * posts an ActivityTypeHolder for the webview page type. It then re-reads the article, so the
     * {"approved","approvedCnt"} reply reflects whatever setApproved changed. A gone activity, a
     * non-article item or a JSON error yields an empty string.
     */
    private static class ApprovalStateCall extends JsCall {

        public ApprovalStateCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity == null) {
                return "";
            }
            try {
                NewsItem articleItem = activity.getNewsItem();
                if (articleItem != null && (articleItem instanceof ArticleItem)) {
                    ArticleItem article = (ArticleItem) articleItem;
                    NewsListCallback.setApproved(!article.isCommentable(), article);

                    ActivityTypeHolder typeHolder = new ActivityTypeHolder(PageType.e_type_webview);
                    org.greenrobot.eventbus.EventBus.getDefault().post(typeHolder);

                    boolean approved = article.isCommentable();
                    int approvedCnt = article.getApprovedCnt();
                    JSONObject object = new JSONObject();
                    object.put("approved", approved);
                    object.put("approvedCnt", approvedCnt);
                    return object.toString();
                }
            } catch (JSONException e) {
            }
            return "";
        }
    }

    /**
     * Replies with {"time":...} holding the article's publish-time text.
     */
    private static class GetTimeCall extends JsCall {

        public GetTimeCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity == null) {
                return "";
            }
            String time = "";
            // Offline and favourite lists, and an unknown list type, keep time empty, giving
            // {"time":""}.
            if (activity.getListType() == null || activity.getListType() == PageType.e_type_offline || activity.getListType() == PageType.e_type_fav) {

            } else {
                NewsItem article = activity.getNewsItem();
                if (article != null) {
                    time = article.getPublishTimeText();
                }
            }

            try {
                JSONObject object = new JSONObject();
                object.put("time", time);
                return object.toString();
            } catch (JSONException e) {
            }
            return "";
        }
    }

    /**
     * Read-only counterpart of setApproved: reports approved and approvedCnt without changing the
     * article; non-articles get an empty string.
     */
    private static class GetApprovedCall extends JsCall {

        public GetApprovedCall(WebActivity activity) {
            super(activity);
        }

        @Override
        public String handle(String content, JsBridge bridge) {
            WebActivity activity = getActivity();
            if (activity == null) {
                return "";
            }
            NewsItem articleItem = activity.getNewsItem();
            if (articleItem != null && (articleItem instanceof ArticleItem)) {
                ArticleItem article = (ArticleItem) articleItem;
                boolean approved = article.isCommentable();
                int approvedCnt = article.getApprovedCnt();
                try {
                    JSONObject object = new JSONObject();
                    object.put("approved", approved);
                    object.put("approvedCnt", approvedCnt);
                    return object.toString();
                } catch (JSONException e) {
                }
            }
            return "";
        }
    }
}
