/*
 * Callback for changes to a news item, reported either for one flag or for a start and end flag.
 */
package com.evrovan.toptennews.base.callback;

import com.evrovan.toptennews.base.model.article.NewsItem;

public interface ItemActionListener {
    void onItemChanged(NewsItem newsItem, int flag);

    void onItemRangeChanged(NewsItem newsItem, int startFlag, int endFlag);
}
