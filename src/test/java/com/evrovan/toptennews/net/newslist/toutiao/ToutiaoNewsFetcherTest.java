package com.evrovan.toptennews.net.newslist.toutiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.NewsResult;
import com.evrovan.toptennews.recycle.RecycleNewsManager;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A channel's list from the Toutiao stream API: the reply is parsed into items for the channel
 * the load was asked for, and a failure reaches the list's error slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToutiaoNewsFetcherTest {
    private String loadedCategory;
    private List<NewsItem> loadedItems;
    private String failedCategory;
    private int errorCode;

    private final NewsListener listener = new NewsListener() {
        @Override
        public void onDbLoaded(List<NewsItem> list, String category) {
        }

        @Override
        public void onViewUpdate(String category, int code) {
            failedCategory = category;
            errorCode = code;
        }

        @Override
        public void onNewsLoaded(String category, List<NewsItem> items, int responseCode, long lastIndex,
                                 long maxIndex, long resultCount, NewsRequestTask.LoadMode mode,
                                 Date startTime, boolean needDeliver, boolean useCache) {
            loadedCategory = category;
            loadedItems = items;
        }
    };

    @Before
    public void setUp() {
        SeNewsApplication.setAppContext(RuntimeEnvironment.getApplication());
    }

    private static JSONObject entry(String title, String url) throws Exception {
        JSONObject item = new JSONObject().put("title", title).put("article_url", url)
                .put("group_id", 11).put("item_id", 12).put("behot_time", 1500000000);
        return new JSONObject().put("content", item.toString());
    }

    @Test
    public void streamReplyBecomesTheChannelsItems() throws Exception {
        RecycleNewsManager.getInstance().addCachedUrl("http://news.example/recycled");
        String reply = new JSONObject().put("has_more", true).put("data", new JSONArray()
                .put(entry("First", "http://news.example/1"))
                .put(entry("Gone", "http://news.example/recycled"))
                .put(new JSONObject().put("content", ""))
                .put(entry("", "http://news.example/untitled"))).toString();
        ToutiaoNewsFetcher.StreamHandler handler = new ToutiaoNewsFetcher.StreamHandler("社会", null, listener);

        NewsResult result = handler.fetchList("社会", NewsRequestTask.LoadMode.TASK_REFRESH_DATA,
                new Date(), true, reply, "uuid");
        handler.onFetchResult("社会", NewsRequestTask.LoadMode.TASK_REFRESH_DATA, new Date(), true, result, "uuid");

        assertTrue(result.hasMore);
        assertEquals("社会", loadedCategory);
        assertEquals(1, loadedItems.size());
        assertEquals("First", loadedItems.get(0).title);
        assertEquals(11L, ((com.evrovan.toptennews.base.model.identified.CommercialItem) loadedItems.get(0)).rootId);
    }

    @Test
    public void unreadableReplyAndFailedRequestReportNoList() {
        ToutiaoNewsFetcher.StreamHandler handler = new ToutiaoNewsFetcher.StreamHandler("社会", null, listener);

        assertNull(handler.fetchList("社会", NewsRequestTask.LoadMode.TASK_LOAD_DATA, new Date(), true, "<html>", "u"));
        assertNull(handler.fetchList("社会", NewsRequestTask.LoadMode.TASK_LOAD_DATA, new Date(), true, "{\"message\":\"error\"}", "u"));

        handler.onFetchError("社会", NewsRequestTask.LoadMode.TASK_LOAD_DATA, -1, "u");
        assertEquals("社会", failedCategory);
        assertEquals(-1, errorCode);
        assertNull(loadedItems);
    }
}
