/*
 * Inflates a fixed city-selection row for the news list and routes taps on the whole row to the
 * click provider's comment listener; with no provider the row gets no listener. The row carries no
 * per-item data, so bindView has nothing to update.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class CitySelectItemStrategy implements ItemStrategy {

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_city_select, null);

        view.setOnClickListener(clickProvider != null ? clickProvider.getCommentClickListener() : null);
        // The skin is applied once at creation because bindView never touches this row again.
        SkinBinder.applyTagStringTree(view);

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
    }

}
