/*
 * Holds one parsed news-list response built by a NewsCallback's fetchList and passed to
 * onFetchResult: items, status, paging indices, counts and raw JSON.
 */
package com.evrovan.toptennews.net.newslist;

import com.evrovan.toptennews.base.model.article.NewsItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsResult {
    public List<NewsItem> newsList;
    public int status;
    public boolean hasMore;
    public long lastIndex;
    public long maxIndex;

    public long requestTime;
    public int resultCount;
    public String listId;
    public int listIndex;
    public String nextToken;
    public List<JSONObject> jsonItems;
    public JSONArray rawArray;
}
