/*
 * Contract for one kind of news-list row: createView inflates a row once and wires its listeners,
 * then bindView fills it for an item and position each time it is shown. Implementations here that
 * bind data read back the holder stored under R.id.view_holder, so bindView needs a view from the
 * same strategy's createView.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;

import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public interface ItemStrategy {
    View createView(
            Activity activity,
            NewsItem item,
            WrapperType wrapperType,
            ClickProvider clickProvider);

    void bindView(View view,
                  int position,
                  NewsItem item,
                  final Channel channel,
                  boolean isCtrOpen,
                  WrapperType wrapperType,
                  ClickProvider clickProvider,
                  NewsListAdapter.DataSource dataSource,
                  Object[] objects);
}
