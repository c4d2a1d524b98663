package com.evrovan.toptennews.detail.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.evrovan.callback.JsonCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.detail.wap.ToutiaoNormalWebActivity;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoArticleRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoWebActivity extends WebActivity {
    private static final String TAG = ToutiaoWebActivity.class.getSimpleName();

    /**
     * Keyed by image id; null until setRelatedNewsArray first runs, then cleared and refilled on
     * each call.
     */
    Map<String, UrlEntry> urlEntries;

    static class UrlEntry {
        String url;
        String smallUrl;
        /**
         * Timestamp of the newest load started for this entry; sendReplaceMessage drops results
         * whose stamp no longer matches.
         */
        long lastRequestTime;
    }

    /**
     * A distinct type that the subscriber below matches, so it receives only this kind of result.
     */
    public static class PicsInfoEvent extends JsonCallback {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutiaoPicsInfo(PicsInfoEvent event) {
        if (event == null || event.mResult == null) return;
        JSONObject mResult = (JSONObject) event.mResult;
        try {
            JSONObject jsonInfo = mResult.getJSONObject("data");
            // publish_time is read as seconds and turned into milliseconds, so 1500000000 becomes
            // 1500000000000.
            long time = jsonInfo.getLong("publish_time") * 1000;
            setPublishTime(time);
        } catch (JSONException e) {
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Metadata is requested only when the intent asks for it.
        if (getIntent().getBooleanExtra("load_meta_info", false)) {
            new ToutiaoArticleRequest.Builder().setIds(getNewsGroupId(), getNewsItemId())
                    .setHandler(new PicsInfoEvent()).build(this).sendAsyncAuto();
        }
    }

    @Override
    public void setRelatedNewsArray(JSONArray picsArray) {
        super.setRelatedNewsArray(picsArray);
        if (urlEntries != null) urlEntries.clear();
        else urlEntries = new HashMap<>();

        int length = picsArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject object = picsArray.getJSONObject(i);
                // Entries without an id are skipped. A missing s_url or url leaves that field
                // null, and the load loops then skip it as empty.
                if (object.has("id")) {
                    String imgId = object.getString("id");
                    String smUrl = null;
                    String url = null;
                    if (object.has("s_url")) smUrl = object.getString("s_url");
                    if (object.has("url")) url = object.getString("url");

                    UrlEntry entry = new UrlEntry();
                    entry.url = url;
                    entry.smallUrl = smUrl;
                    urlEntries.put(imgId, entry);
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop, but entries already added stay in the map.
                return;
            }
        }
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (urlEntries == null) return;

        // One timestamp is shared by every entry in this pass.
        long time = new Date().getTime();
        for (Map.Entry<String, UrlEntry> pair : urlEntries.entrySet()) {
            // defaultFlag picks the full or the small URL, and its negation is passed along as the
            // fromUrl flag.
            String url = defaultFlag ? pair.getValue().url : pair.getValue().smallUrl;
            String id = pair.getKey();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                pair.getValue().lastRequestTime = time;
                loadAndReplaceImage(id, url, !defaultFlag, time);
            }
        }
    }

    private void sendReplaceMessage(final String id, final String imgUrl, final boolean fromUrl, long currentTime) {
        UrlEntry entry = urlEntries.get(id);
        // For example, if this pass stamps T1 and related news later stamps T2, a small-image
        // download from the T1 pass that finishes after T2 is dropped. Two passes in the same
        // millisecond share a stamp.
        if (entry == null || entry.lastRequestTime != currentTime) return;

        JSONArray functionParams = new JSONArray();
        functionParams.put(id);
        functionParams.put(imgUrl);
        // The flag goes to JavaScript as the string "true" or "false".
        functionParams.put(Boolean.valueOf(fromUrl).toString());
        callJsWithArgs("YKSendMessage", new String[]{"replaceImgSrc", functionParams.toString()});
    }

    private void loadAndReplaceImage(final String id, final String url, final boolean fromUrl, long currentTime) {
        boolean loadFromNet = true;
        // A cached file is used at once; only a cache miss downloads the image.
        File file = ScreenUtils.getCachedImageFile(url);
        if (file != null) {
            StringBuilder builder = new StringBuilder(file.getAbsolutePath());
            if (builder.length() > 0) {
                builder.insert(0, "file://");
                sendReplaceMessage(id, builder.toString(), fromUrl, currentTime);
                loadFromNet = false;
            }
        }

        if (loadFromNet) {
            // Failures and cancellations are ignored, so the page keeps its current image. On
            // success the cache is read again, using the URI the loader reports.
            ScreenUtils.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    File file = ScreenUtils.getCachedImageFile(s);
                    if (file != null) {
                        StringBuilder builder = new StringBuilder(file.getAbsolutePath());
                        if (builder.length() > 0) {
                            builder.insert(0, "file://");
                            sendReplaceMessage(id, builder.toString(), fromUrl, currentTime);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int i, int i1) {

                }
            });
        }
    }

    @Override
    protected void initUrlParams() {
        super.initUrlParams();
        // Appends resetsrc=1 to the article URL built by the base class.
        articleUrl += "&resetsrc=1";
    }

    @Override
    public void onRelatedNewsLoaded(boolean complete, final List<String> keys) {
        // A complete load refreshes every entry with its full URL; otherwise only the listed keys
        // are refreshed.
        super.onRelatedNewsLoaded(complete, keys);
        if (complete) {
            if (urlEntries == null) return;
            for (Map.Entry<String, UrlEntry> pair : urlEntries.entrySet()) {
                long time = new Date().getTime();
                String url = pair.getValue().url;
                String id = pair.getKey();
                // The stamp is set even when the URL is empty, which also drops any pending result
                // for that entry.
                pair.getValue().lastRequestTime = time;
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                    loadAndReplaceImage(id, url, true, time);
                }
            }
        } else {
            if (keys == null || urlEntries == null) return;
            for (String id : keys) {
                UrlEntry entry = urlEntries.get(id);
                if (entry != null) {
                    long time = new Date().getTime();
                    entry.lastRequestTime = time;
                    String url = entry.url;
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                        loadAndReplaceImage(id, url, true, time);
                    }
                }
            }
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, final String url) {
        boolean override = true;
        // Links that start with this prefix are opened as searches; everything after "?key=" is
        // the keyword.
        final String targetUrlPrefix = "http://" + DomainConfig.getDomain(13) + "?key=";
        if (url.startsWith(targetUrlPrefix)) {
            // The key stays URL-encoded when it goes into the query string and is decoded only for
            // the title.
            String encodeKey = url.substring(targetUrlPrefix.length());

            StringBuilder targetUrl = new StringBuilder("http://");
            targetUrl.append("lf.snssdk.com").append("/");

            targetUrl.append("api/2/wap/search").append("/?");
            StringBuilder keywordQuery = new StringBuilder();
            ToutiaoRequestParams.appendParam(keywordQuery, "from", "content");
            keywordQuery.append("keyword=" + encodeKey + "&");
            targetUrl.append(keywordQuery);
            // Appends the common request parameters after the keyword.
            targetUrl.append(ToutiaoRequestParams.buildCommonParams(this, true));
            StringBuilder extraQuery = new StringBuilder();
            ToutiaoRequestParams.appendParam(extraQuery, "gid", getNewsGroupId());
            ToutiaoRequestParams.appendParam(extraQuery, "item_id", getNewsItemId());
            ToutiaoRequestParams.appendParam(extraQuery, "aggr_type", 1);
            ToutiaoRequestParams.appendParam(extraQuery, "search_sug", 1);
            ToutiaoRequestParams.appendParam(extraQuery, "forum", 1);
            targetUrl.append(extraQuery);

            String queryUrlString = targetUrl.toString();

            Logger2.d(TAG, queryUrlString);
            // For example, an encoded key "a%20b" is shown as the title "a b".
            String title = StringUtils.urlDecode(encodeKey, "UTF-8");
            Intent intent = new Intent(this, ToutiaoNormalWebActivity.class);
            intent.putExtra(NormalWebActivity.EXTRA_URL, queryUrlString);
            intent.putExtra(NormalWebActivity.EXTRA_TITLE, title);
            intent.putExtra(NormalWebActivity.EXTRA_DELAY_LOAD, true);
            startActivity(intent);
            // Logs the tag click for this article.
            PbiReporter.pingClickTag(PbiReporter.TagClickType.DetailPage, title, getNewsItem());
        } else {
            // Any other URL is handled by the base class.
            override = super.shouldOverrideUrl(view, url);
        }
        return override;
    }
}
