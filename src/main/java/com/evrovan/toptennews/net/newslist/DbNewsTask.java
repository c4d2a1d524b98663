/*
 * Loads one category's news list from the local database on a background thread and hands it to a
 * NewsListener on the main thread. The execute arguments are positional: a category String, an int
 * limit and a Set<Long> of ids, which queryDb casts and passes to NewsDao.loadNews. Before
 * querying, queryNews records the start time and the "database" type in ReportFlagsExt. A static
 * per-category timestamp map is shared by all instances.
 */
package com.evrovan.toptennews.net.newslist;

import android.os.AsyncTask;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.stats.ReportFlagsExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbNewsTask extends AsyncTask<Object, Void, List<NewsItem>> {

    /**
     * Static, so every task and caller sees the same map; the first value stored for a category
     * stays until clearTimestamps.
     */
    private static Map<String, Long> timestamps = new HashMap<>();
    private String category;
    NewsListener callback;

    @Override
    protected void onPostExecute(List<NewsItem> result) {
        deliverResult(result);
    }

    @Override
    protected List<NewsItem> doInBackground(Object... params) {
        return queryNews(params);
    }

    public static void putTimestampIfAbsent(String category, long time) {
        // Only a missing entry is written: putTimestampIfAbsent("a", 5) then
        // putTimestampIfAbsent("a", 9) leaves 5.
        if (timestamps.get(category) == null) {
            timestamps.put(category, time);
        }
    }

    public static void clearTimestamps() {
        if (timestamps != null) {
            timestamps.clear();
        }
    }

    public DbNewsTask(String category, NewsListener listener) {
        this.category = category;
        callback = listener;
    }

    protected List<NewsItem> queryNews(Object... params) {
        ReportFlagsExt.startTime = System.currentTimeMillis();
        ReportFlagsExt.type = "database";
        return queryDb(params);
    }

    protected void deliverResult(List<NewsItem> list) {
        callback.onDbLoaded(list, category);
    }

    private List<NewsItem> queryDb(Object... params) {
        // The category is replaced by params[0], so onDbLoaded reports the executed category
        // rather than the constructor's. params[1] must be an Integer: another type throws
        // ClassCastException and null fails on unboxing.
        category = (String)params[0];
        int limit = (int)params[1];

        @SuppressWarnings("unchecked")
        Set<Long> idSet = (Set<Long>)params[2];

        return NewsDao.loadNews(limit, idSet, category);
    }


}
