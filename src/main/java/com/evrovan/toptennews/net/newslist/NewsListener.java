/*
 * Receives news lists for a category: DbNewsTask calls onDbLoaded on the main thread with the
 * database rows, while onNewsLoaded carries network results with paging indices and mode.
 */
package com.evrovan.toptennews.net.newslist;

import com.evrovan.toptennews.base.model.article.NewsItem;

import java.util.Date;
import java.util.List;

public interface NewsListener {
    void onDbLoaded(List<NewsItem> list, String category);
    void onViewUpdate(String category, int count);
    void onNewsLoaded(String category, List<NewsItem> action, int responseCode,
                      long lastIndex, long maxIndex, long resultCount,
                      NewsRequestTask.LoadMode mode, Date startTime,
                      boolean needDeliver, boolean useCache);
}
