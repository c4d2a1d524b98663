/*
 * Callback invoked when a view belonging to a news item is clicked.
 */
package com.evrovan.toptennews.base.callback;

import android.view.View;

import com.evrovan.toptennews.base.model.article.NewsItem;

public interface ItemViewClickListener {
    void onItemViewClick(View view, NewsItem newsItem);
}
