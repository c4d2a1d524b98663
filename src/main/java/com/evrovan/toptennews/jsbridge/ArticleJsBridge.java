/*
 * Exposes methods that page JavaScript in WebActivity's WebView can call. Bridge calls arrive off
 * the main thread, so every method that touches the activity's UI posts its work with
 * runOnUiThread. getArticleContent returns the article's title, body, source and time as one JSON
 * string. The scroll and pingback entry points are accepted but do nothing beyond pingbackFromPage
 * returning true.
 */
package com.evrovan.toptennews.jsbridge;

import android.webkit.JavascriptInterface;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.web.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsbridge
 */
public final class ArticleJsBridge {
    private WebActivity webActivity;

    public ArticleJsBridge(WebActivity activty) {
        this.webActivity = activty;
    }

    @JavascriptInterface
    public void scrollNearEnd() {
        // Alias that lets pages calling either name trigger the same page-view report.
        onScrollNearEnd();
    }

    @JavascriptInterface
    public void onScrollNearEnd() {
        if (webActivity != null) {
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webActivity.reportPageView();
                }
            });
        }
    }

    @JavascriptInterface
    public void onScrollUp(int percent) {
    }

    @JavascriptInterface
    public void onScrollDown(int percent) {
    }

    @JavascriptInterface
    public boolean pingbackFromPage(String type, String value) {
        return true;
    }

    @JavascriptInterface
    public String getArticleContent() {
        String title, newsBody, source, date;
        JSONObject jo = new JSONObject();
        try {
            newsBody = webActivity.getContent();
            title = webActivity.getDisplayTitle();
            source = webActivity.getSourceName();
            date = webActivity.getPublishTime();

            // Null values become empty strings, so the page always receives all four keys: title,
            // content, source and time.
            jo.put("title", title == null ? "" : title);
            jo.put("content", newsBody == null ? "" : newsBody);
            jo.put("source", source == null ? "" : source);
            jo.put("time", date == null ? "" : date);
        } catch (JSONException e) {
        }
        return jo.toString();
    }

    @JavascriptInterface
    public void onLoadDataError() {
        if (webActivity != null) {
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webActivity.handleLoadFailure();
                }
            });
        }
    }

    @JavascriptInterface
    public void closeWebActivity() {
        if (webActivity != null) {
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    webActivity.finish();
                    // Called right after finish so the closing screen uses the slide-left-in and
                    // slide-right-out animations.
                    webActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            });
        }
    }
}
