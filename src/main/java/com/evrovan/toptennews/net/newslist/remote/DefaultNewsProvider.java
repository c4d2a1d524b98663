/*
 * Loads one page of a news channel from the remote list API and turns the JSON reply into NewsItem
 * objects for a NewsListener. load builds a NewsListRequest whose callback is a ResultHandler.
 * Refresh requests are built directly. Other modes add counters kept in AppConfig and go through
 * requestNews. ResultHandler.fetchList parses the reply, stores new counters back into AppConfig,
 * and filters out recycled items and ads for apps that are already installed. It also caches the
 * non-commercial JSON through AsyncDbOps. onFetchResult and onFetchError then report stats and
 * pass the outcome to the listener. Timing and success flags are written into static
 * ReportFlagsExt fields, which every request shares.
 */
package com.evrovan.toptennews.net.newslist.remote;

import android.text.TextUtils;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.comment.CommentUtils;
import com.evrovan.toptennews.net.newslist.DbNewsTask;
import com.evrovan.toptennews.net.newslist.NewsCallback;
import com.evrovan.toptennews.net.newslist.NewsListBase;
import com.evrovan.toptennews.net.newslist.NewsListRequest;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.NewsResult;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.recycle.RecycleNewsManager;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.stats.ReportFlagsExt;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.ItemStore;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNewsProvider extends NewsListBase {
    /**
     * Builds and starts the request for non-refresh modes. It adds the stored load and remain
     * counters through setTimestamps, and setAd carries the isLoadmore argument.
     */
    private void requestNews(final String channel,
                             final NewsRequestTask.LoadMode mode, int count, long lastIndex,
                             int loadCount, boolean cacheable,
                             long lloadCount, long requestCount,
                             long remainCount,
                             int time, int extraCount, boolean isLoadmore,
                             RequestBuilder params,
                             NewsListener resultHandler) {
        // Whether GIF or joke content is requested depends only on whether those channels are
        // currently subscribed.
        new NewsListRequest()
                .setCategory(channel)
                .setListener(new ResultHandler(params, resultHandler))
                .setType(mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA ? time : extraCount)
                .setLastIndex(lastIndex)
                .setMode(mode)
                .setCount(count)
                .setCacheable(cacheable)
                .setGzip(ChannelManager.getInstance().isChannelSubscribed("GIF"))
                .setJson(ChannelManager.getInstance().isChannelSubscribed("笑话"))
                .setTimestamps(lloadCount, requestCount, remainCount, time, extraCount, loadCount)
                .setAd(isLoadmore)
                .build()
                .start();
    }

    @Override
    public void load(String tag, NewsRequestTask.LoadMode mode, int loadCount, boolean hasMore,
                     NewsRequestCallback listener, NewsListener resultHandler) {
        // The callback must be a RequestBuilder, or this cast throws ClassCastException.
        // ResultHandler later reads its load count and isUseCache.
        RequestBuilder params = (RequestBuilder) listener;
        // These static report fields are reset at the start of each load, so overlapping loads
        // overwrite each other's timings.
        ReportFlagsExt.type = "hot";
        ReportFlagsExt.startTime = System.currentTimeMillis();
        ReportFlagsExt.success = true;
        // A refresh sends the callback's count as the type and includes its maxIndex. The ad flag
        // is the inverse of isUseCache.
        if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
            int extraCount = listener.getCount();
            long lastIndex = listener.getLastIndex();

            new NewsListRequest()
                    .setCategory(tag)
                    .setListener(new ResultHandler(params, resultHandler))
                    .setType(extraCount)
                    .setLastIndex(lastIndex)
                    .setMaxIndex(listener.getMaxIndex())
                    .setMode(mode)
                    .setCount(loadCount)
                    .setCacheable(hasMore)
                    .setGzip(ChannelManager.getInstance().isChannelSubscribed("GIF"))
                    .setJson(ChannelManager.getInstance().isChannelSubscribed("笑话"))
                    .setAd(!listener.isUseCache())
                    .build()
                    .start();
        } else {
            // These counters were saved by earlier fetchList calls, from the ts1 and rc reply
            // fields and the time of the last reply.
            AppConfig config = AppConfig.getInstance();
            long lloadCount = config.getLong(AppConfig.ConfigKey.Conf_Load_Count_Timestamp);
            long remainCount = config.getLong(AppConfig.ConfigKey.Conf_Remain_Count);
            long requestCount = config.getLong(AppConfig.ConfigKey.Conf_Last_Load_Timestamp);

            int newsLoadCount = params.getLoadCount();
            int extraCount = listener.getCount();
            int time = listener.getType();
            long lastIndex = listener.getLastIndex();

            // Arguments are positional and several share types, so check their order against
            // requestNews's parameter list when changing either.
            requestNews(tag, mode, loadCount, lastIndex, newsLoadCount, hasMore,
                    lloadCount, requestCount, remainCount, extraCount, time, !listener.isUseCache(),
                    params,
                    resultHandler);
        }
    }

    /**
     * Bridges one request's network callback back to a NewsListener. It keeps the RequestBuilder
     * so that the fromCache flag reported later comes from its isUseCache.
     */
    class ResultHandler implements NewsCallback {
        private NewsListener listener;
        private RequestBuilder params;

        public ResultHandler(RequestBuilder requestBuilder,
                             NewsListener listener) {
            this.listener = listener;
            this.params = requestBuilder;
        }

        /**
         * Returns null when data is empty or not a JSON object. If "url_infos" is missing, it
         * returns an empty result with lastIndex 0.
         */
        @Override
        public NewsResult fetchList(String channel, NewsRequestTask.LoadMode loadMode,
                                        Date loadTimestamp, boolean isCache, String data,
                                        String optionStr) {

            ReportFlagsExt.responseTime = System.currentTimeMillis();
            NewsResult request = new NewsResult();
            request.lastIndex = 0;
            request.maxIndex = 0;
            request.resultCount = 0;
            request.newsList = null;

            AppConfig config = AppConfig.getInstance();
            // The last-load time is stored before parsing, so it is updated even when the reply
            // turns out to be unusable.
            config.setLong(AppConfig.ConfigKey.Conf_Last_Load_Timestamp, new Date().getTime());
            JSONObject resultJson = null;
            JSONArray items = null;
            try {
                if (!TextUtils.isEmpty(data)) {
                    resultJson = new JSONObject(data);
                    items = resultJson.optJSONArray("url_infos");
                }
            } catch (JSONException e) {
            }
            if (resultJson == null) {
                return null;
            }

            // ListTrace is applied to every shown item, whether or not it parsed to null. When it
            // is null, the list id, index and token are left at their defaults.
            ListTrace tstStamp = ListTrace.fromJson(resultJson);
            if (tstStamp != null) {
                request.listId = tstStamp.listId;
                request.listIndex = tstStamp.listIndex;
                request.nextToken = tstStamp.listTrans;
            }

            request.hasMore = false;
            int requestCount = 0;

            if (items != null) {
                requestCount = items.length();
            }
            // Counters are stored only for a positive ts1. rc defaults to 0, so a reply with ts1
            // but no rc resets the stored remain count.
            long lloadCount = resultJson.optLong("ts1", -1);
            if (lloadCount > 0) {
                config.setLong(AppConfig.ConfigKey.Conf_Load_Count_Timestamp, lloadCount);
                long remainCount = resultJson.optLong("rc", 0);
                config.setLong(AppConfig.ConfigKey.Conf_Remain_Count, remainCount);
            }
            // Seconds since the epoch, narrowed to int. It is stored only if the channel has no
            // timestamp yet.
            DbNewsTask.putTimestampIfAbsent(channel, (int) (loadTimestamp.getTime() / 1000));
            // lab_no is written only when the key is present. If its value is not an int, 1000 is
            // stored.
            if (resultJson.has("lab_no")) {
                ItemStore.getInstance().setInt(ItemStore.ItemKey.ContentExpChannel,
                        resultJson.optInt("lab_no", 1000));
            }
            request.jsonItems = new ArrayList<JSONObject>();
            request.newsList = new ArrayList<NewsItem>();
            // The server "timestamp" field, or the current time in seconds if it is absent. It is
            // copied into each item as elapsed seconds, while requestTime, in milliseconds,
            // becomes readCount.
            request.resultCount = resultJson.optInt("timestamp",
                    (int) (System.currentTimeMillis() / 1000));
            request.requestTime = System.currentTimeMillis();
            for (int i = 0; i < requestCount;
                 i++) {
                // A JSONException skips the rest of this try block. If it happens after parsing,
                // news stays set and the item is still shown, only without "request_time".
                JSONObject json = null;
                NewsItem news = null;
                try {
                    json = (JSONObject) items.get(i);
                    news = ApiConfig.parseItem(channel, json);
                    if (news != null) {
                        news.setElapsedSeconds(request.resultCount);
                        news.readCount = request.requestTime;
                    }
                    if (news != null) {
                        json.put("request_time", news.readCount);
                    }
                } catch (JSONException e) {
                }
                //如果该新闻不在回收站上
                //并且如果是第三方商业新闻，已安装的应用不展示
                if (news != null && !RecycleNewsManager.getInstance().isRecycled(news.url, true)) {
                    // A Commercial0 item is hidden when the app named by its pkg_name is already
                    // installed. A not-shown event is reported for it instead.
                    boolean showNews = true;
                    if (news.articleType == NewsItem.ItemType.Commercial0 &&
                            news.contentValues != null) {
                        String pkgName = news.contentValues.getAsString("pkg_name");
                        if (!TextUtils.isEmpty(pkgName)) {
                            if (ScreenUtils.isAppInstalled(SeNewsApplication.getAppContext(), pkgName)) {
                                showNews = false;
                                PbiReporter.pingCommercialClick(
                                        PbiReporter.CommercialEventType.NotShow_Already_Installed,
                                        PbiReporter.ClickType.NotClick,
                                        news);
                            }
                        }
                    }
                    if (showNews) {
                        news.extraJson = json;
                        ListTrace.applyToItem(tstStamp, news.extraJson, news);
                        request.newsList.add(news);
                        if (news.isCommercial()) {
                            // status counts the commercial items actually added to newsList.
                            request.status++;
                        }
                    }
                }
                // Every parsed non-commercial item is cached, even if it was recycled and so left
                // out of newsList.
                if (news != null && !news.isCommercial()) {
                    request.jsonItems.add(json);
                }
            }
            ReportFlagsExt.parseTime = System.currentTimeMillis();
            // The upload, and the endTime stamp, happen only when at least one non-commercial item
            // was parsed.
            if (request.jsonItems.size() > 0) {
                AsyncDbOps.uploadJsonList(channel, request.jsonItems);
                ReportFlagsExt.endTime = System.currentTimeMillis();
            }
            request.lastIndex = 0;
            // lastIndex is the "index" field of the last array entry, hidden or not. A missing or
            // non-object entry gives 0.
            if (requestCount > 0) {
                JSONObject obj = items.optJSONObject(items.length() - 1);
                request.lastIndex = (obj == null ? 0 : obj.optInt("index", 0));
            }
            CommentUtils.fillLikeCounts(request.newsList);
            return request;
        }

        @Override
        public void onFetchResult(String category, NewsRequestTask.LoadMode loadMode,
                                  Date lastLoadTimestamp,
                                  boolean ready, NewsResult newsResult, String optionsStr) {
            // An empty or missing list is reported as a list error with code 0.
            if (newsResult == null || newsResult.newsList == null || newsResult.newsList.isEmpty())
                PbiReporter.pingGetListError(loadMode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA, optionsStr, false, 0);
            else {
                // Stats split the list into non-commercial and commercial counts. Example: 10
                // shown items with status 2 report 8 and 2.
                PbiReporter.pingGetList(loadMode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA, optionsStr, newsResult.hasMore, newsResult.listId, newsResult.nextToken, newsResult.listIndex, newsResult.newsList.size() - newsResult.status, newsResult.status);
            }

            ReportFlagsExt.success = true;
            // The fetch layer's ready value is passed as hasMore, and fromCache comes from the
            // request's isUseCache, not from the reply.
            listener.onNewsLoaded(category, newsResult.newsList, newsResult.resultCount,
                    newsResult.lastIndex, newsResult.maxIndex, newsResult.requestTime, loadMode,
                    lastLoadTimestamp, ready, params.isUseCache());
        }

        @Override
        public void onFetchError(String channel, NewsRequestTask.LoadMode loadMode, int errorType,
                                   String optionStr) {

            // Code 1 marks a failed fetch, as opposed to 0 for an empty list.
            PbiReporter.pingGetListError(loadMode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA, optionStr, false, 1);

            ReportFlagsExt.success = false;
            listener.onViewUpdate(channel, errorType);
        }
    }
}
