/*
 * Collects the fields of a news web page through chained setters and, in launch, packs them into
 * an Intent that opens either ToutiaoWebActivity or WebActivity. Every setter only stores its
 * value and returns the same instance, so calls can come in any order; nothing is read until
 * launch runs. The NewsItem travels through SeNewsApplication.setPendingShare rather than the
 * Intent, while all other values become extras.
 */
package com.evrovan.toptennews.detail.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.main.SeNewsApplication;

public class WebLauncher {

    private NewsItem item;
    private String   url;
    private String   subject;
    private String   content;
    private String   time;
    private String   source;
    private String   wapUrl;
    private String   title;
    private String   sourceId;
    private PageType listType;
    /**
     * Zero means unset: launch skips the group_id, item_id and cmt_count extras while these stay
     * 0, so a receiver finds the key absent rather than holding 0.
     */
    private long     groupId      = 0;
    private long     itemId       = 0;
    private String   label;
    /**
     * Defaults to YK, which opens WebActivity; only TT selects ToutiaoWebActivity.
     */
    private DetailActivity.DetailType newsType     = DetailActivity.DetailType.YK;
    private long                   cmtCount      = 0;
    private boolean                unlockScreen;
    private String                 topic;
    private String                 refer;
    private int                    webSt;
    private boolean                ula;
    private DisplayType            contentType;
    private boolean                jtc;

    /**
     * Has no setter here, so launch always sends false under load_meta_info.
     */
    private boolean loadMetaInfo = false;

    public WebLauncher setItem(NewsItem newsItem) {
        item = newsItem;
        return this;
    }

    public WebLauncher setLabel(String label) {
        this.label = label;
        return this;
    }

    public WebLauncher setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public WebLauncher setRefer(String refer) {
        this.refer = refer;
        return this;
    }

    public WebLauncher setWebSt(int webSt) {
        this.webSt = webSt;
        return this;
    }

    public WebLauncher setUla(boolean ula) {
        this.ula = ula;
        return this;
    }

    public WebLauncher setContentType(DisplayType contentType) {
        this.contentType = contentType;
        return this;
    }

    public WebLauncher setJtc(boolean jtc) {
        this.jtc = jtc;
        return this;
    }

    public WebLauncher setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLauncher setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public WebLauncher setContent(String content) {
        this.content = content;
        return this;
    }

    public WebLauncher setTime(String time) {
        this.time = time;
        return this;
    }

    public WebLauncher setSource(String source) {
        this.source = source;
        return this;
    }

    public WebLauncher setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
        return this;
    }

    public WebLauncher setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebLauncher setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public WebLauncher setListType(PageType listType) {
        this.listType = listType;
        return this;
    }

    public WebLauncher setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public WebLauncher setItemId(long itemId) {
        this.itemId = itemId;
        return this;
    }

    public WebLauncher setNewsType(DetailActivity.DetailType newsType) {
        this.newsType = newsType;
        return this;
    }

    public WebLauncher setCmtCount(long cmtCount) {
        this.cmtCount = cmtCount;
        return this;
    }

    public WebLauncher setUnlockScreen(boolean unlockScreen) {
        this.unlockScreen = unlockScreen;
        return this;
    }

    /**
     * Skips null strings, so the receiver finds the key missing instead of mapped to null.
     */
    private static void putIfNotNull(Intent intent, String obj, String key) {
        if (obj != null) intent.putExtra(key, obj);
    }

    /**
     * Starts the chosen activity with the collected values; newsType must not be null, since its
     * ordinal is read unconditionally further down.
     */
    public void launch(Context context) {
        Class<?> clazz = newsType == DetailActivity.DetailType.TT ? ToutiaoWebActivity.class
                : WebActivity.class;
        Intent intent = new Intent(context, clazz);
        // The item is not put in the Intent; it is passed only through this application-level
        // setter, before the activity is started.
        SeNewsApplication.setPendingShare(item);
        intent.putExtra("web_st", webSt);
        intent.putExtra("jtc", jtc);
        intent.putExtra("ula", ula);
        putIfNotNull(intent, url, "url");
        putIfNotNull(intent, subject, "subject");
        putIfNotNull(intent, content, "content");
        putIfNotNull(intent, time, "time");
        putIfNotNull(intent, source, "source");
        putIfNotNull(intent, wapUrl, "wapurl");
        putIfNotNull(intent, title, "title");
        putIfNotNull(intent, sourceId, "sourceID");
        putIfNotNull(intent, label, "label");
        putIfNotNull(intent, topic, "topic");
        putIfNotNull(intent, refer, "refer");
        // Written unconditionally, unlike the strings above, so a null listType or contentType is
        // still placed under its key.
        intent.putExtra("list_type", listType);
        intent.putExtra("ctype", contentType);
        intent.putExtra("load_meta_info", loadMetaInfo);
        if (cmtCount != 0) intent.putExtra("cmt_count", cmtCount);
        if (groupId != 0) intent.putExtra("group_id", groupId);
        if (itemId != 0) intent.putExtra("item_id", itemId);
        // topic is sent twice, once under topic and once under news_bucket.
        putIfNotNull(intent, topic, "news_bucket");
        // Sent as the enum ordinal, so the receiver must decode it against the same constant
        // order; reordering DetailType changes what a given number means.
        intent.putExtra("news_type", newsType.ordinal());
        // Only a true value is written; false leaves the key absent.
        if (unlockScreen) intent.putExtra("unlock_screen", true);
        context.startActivity(intent);
        // The slide transition can only be overridden on an Activity; any other Context starts the
        // screen with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }

}
