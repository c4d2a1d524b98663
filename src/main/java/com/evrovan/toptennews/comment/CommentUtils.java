/*
 * Fills in comment counts for news items that are not yet loaded, using one batch fetch keyed by
 * each item's non-empty sourceId. If two items share a sourceId, only the last one is kept and
 * updated. Only counts above zero with a matching sid are written, so items that get no result or
 * a zero count keep their previous value.
 */
package com.evrovan.toptennews.comment;

import android.text.TextUtils;

import com.evrovan.toptennews.base.model.article.NewsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论相关工具接口
 */
public class CommentUtils {
    /**
     * @param items 要加载评论量的新闻项列表
     */
    public static void fillLikeCounts(List<NewsItem> items) {
        if (items != null && items.size() > 0) {
            Map<String, NewsItem> counterMap = new HashMap<String, NewsItem>();
            for (NewsItem ni : items) {
                if (ni != null && !ni.loaded) {
                    if (!TextUtils.isEmpty(ni.sourceId))
                        counterMap.put(ni.sourceId, ni);
                }
            }
    
            if (counterMap.size() > 0) {
                // Sizing the array exactly lets toArray fill it rather than allocate a new one.
                String [] ids = new String[counterMap.size()];
                List<CommentCount> counts = 
                        SocialLoginLauncher.fetchCounts(counterMap.keySet().toArray(ids));
                if (counts != null && counts.size() > 0) {
                    for (CommentCount cc : counts) {
                        if (cc != null && cc.commentCount > 0 && !TextUtils.isEmpty(cc.sid)) {
                            final NewsItem ni = counterMap.get(cc.sid);
                            if (ni != null) {
                                ni.commentCount = cc.commentCount;
                            }
                        }
                    }            
                }
            }
        }        
    }
}
