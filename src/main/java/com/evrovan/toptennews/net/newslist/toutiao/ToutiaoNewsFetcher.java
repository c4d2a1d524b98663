package com.evrovan.toptennews.net.newslist.toutiao;

import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.general.ParserDispatcher;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newslist.NewsCallback;
import com.evrovan.toptennews.net.newslist.NewsListBase;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.NewsResult;
import com.evrovan.toptennews.recycle.RecycleNewsManager;
import com.evrovan.toptennews.stats.PbiReporter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one channel's list from the Toutiao stream API (see ListRequest) and hands the parsed items
 * to the listener.
 */
public class ToutiaoNewsFetcher extends NewsListBase {
    /**
     * The parsers record an item's source with this value.
     */
    static final int FROM_TOUTIAO = 1;

    private final String channel;

    public ToutiaoNewsFetcher(String channel) {
        this.channel = channel;
    }

    @Override
    public void load(String category, NewsRequestTask.LoadMode mode, int contentSize, boolean delayed,
                     NewsRequestCallback data, NewsListener listener) {
        new ListRequest.Builder(SeNewsApplication.getAppContext())
                .setChannel(channel)
                .setLoadMode(mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA
                        ? ListRequest.Builder.LoadMode.Refresh : ListRequest.Builder.LoadMode.LoadMore)
                .setHandler(new StreamHandler(category, data, listener))
                .build()
                .start();
    }

    /**
     * Parses the stream reply, {"data":[{"content":"<item json>"},...],"has_more":...}, and reports
     * to the listener under the category the load was asked for.
     */
    static class StreamHandler implements NewsCallback {
        private final String category;
        private final NewsRequestCallback params;
        private final NewsListener listener;

        StreamHandler(String category, NewsRequestCallback params, NewsListener listener) {
            this.category = category;
            this.params = params;
            this.listener = listener;
        }

        /**
         * Returns null when the body is not a JSON object or carries no data array. Entries that
         * fail to parse, or whose url is in the recycle bin, are left out.
         */
        @Override
        public NewsResult fetchList(String channel, NewsRequestTask.LoadMode mode, Date startTime,
                                    boolean cacheable, String response, String uuid) {
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                return null;
            }
            JSONArray data = json.optJSONArray("data");
            if (data == null) {
                return null;
            }
            NewsResult result = new NewsResult();
            result.newsList = new ArrayList<NewsItem>();
            result.hasMore = json.optBoolean("has_more");
            result.requestTime = System.currentTimeMillis();
            result.resultCount = (int) (result.requestTime / 1000);
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.optJSONObject(i);
                String content = entry == null ? null : entry.optString("content");
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                NewsItem item;
                try {
                    item = ParserDispatcher.getInstance().parseItemByType(category,
                            new JSONObject(content), category, FROM_TOUTIAO);
                } catch (JSONException e) {
                    continue;
                }
                if (item != null && !RecycleNewsManager.getInstance().isRecycled(item.url, true)) {
                    item.setElapsedSeconds(result.resultCount);
                    item.readCount = result.requestTime;
                    result.newsList.add(item);
                    if (item.isCommercial()) {
                        result.status++;
                    }
                }
            }
            return result;
        }

        @Override
        public void onFetchResult(String channel, NewsRequestTask.LoadMode mode, Date startTime,
                                  boolean cacheable, NewsResult result, String uuid) {
            boolean refresh = mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA;
            if (result.newsList.isEmpty()) {
                PbiReporter.pingGetListError(refresh, uuid, false, 0);
            } else {
                PbiReporter.pingGetList(refresh, uuid, result.hasMore, result.listId, result.nextToken,
                        result.listIndex, result.newsList.size() - result.status, result.status);
            }
            listener.onNewsLoaded(category, result.newsList, result.resultCount, result.lastIndex,
                    result.maxIndex, result.requestTime, mode, startTime, cacheable,
                    params != null && params.isUseCache());
        }

        @Override
        public void onFetchError(String channel, NewsRequestTask.LoadMode mode, int errorCode, String uuid) {
            PbiReporter.pingGetListError(mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA, uuid, false, 1);
            listener.onViewUpdate(category, errorCode);
        }
    }
}
