/*
 * JavaScript bridge for a plain web page that acts only on onClickNewsItem: it parses the page's
 * JSON item, opens the detail page for it and reports the click. Every other function name is
 * ignored, and every call returns true.
 */
package com.evrovan.toptennews.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.stats.PbiReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalWebBridge {
    private NormalWebActivity activity;

    public NormalWebBridge(NormalWebActivity activity) {
        this.activity = activity;
        sharePlatform = SharePlatformOperation.create(activity);
    }

    /**
     * The result is true whether or not the name matched or parsing succeeded.
     */
    @android.webkit.JavascriptInterface
    public boolean SendMessage(final String funcName, final String param, final String callback) {
        switch (funcName) {
            case "onClickNewsItem": {
                try {
                    // Malformed JSON is swallowed, so nothing opens and nothing is reported.
                    JSONObject jsObject = new JSONObject(param);
                    // The same fixed label is passed as both string arguments, with 0 as the last
                    // one.
                    NewsItem newsItem = NewsParserRegistry.getInstance().parseItem("推荐", jsObject, "推荐", 0);
                    com.evrovan.toptennews.detail.DetailNavigator.open(activity, newsItem);
                    PbiReporter.pingTagSearchPageAction(PbiReporter.TagSearchPageAction.ClickNews,
                            newsItem.url, false);
                } catch (JSONException e) {
                }
            }
            break;
            default:
        }
        return true;
    }

    private SharePlatformOperation sharePlatform;

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Overloads that pass null for the missing arguments and drop the result.
     */
    @android.webkit.JavascriptInterface
    public void SendMessage(String funcName, String param) {
        SendMessage(funcName, param, null);
    }

    @android.webkit.JavascriptInterface
    public void SendMessage(String funcName) {
        SendMessage(funcName, null, null);
    }
}
