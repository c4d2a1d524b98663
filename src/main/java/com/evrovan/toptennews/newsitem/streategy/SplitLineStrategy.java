/*
 * Draws a divider row between list items and, in the channel named "推荐", hides the divider next to
 * an update-position item. createView only inflates and skins the layout; bindView checks the
 * neighbours through the data source.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class SplitLineStrategy implements ItemStrategy {
    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view=  LayoutInflater.from(activity).inflate(R.layout.newslist_item_split_common, null);
        SkinBinder.applyTagStringTree(view);
        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        // Outside that channel, at position 0 or without a data source, the split view keeps
        // whatever visibility it had. channel must be non-null here.
        if("推荐".equals(channel.getName()) && ds != null && position > 0){
            boolean isShowSplit = true;
            final NewsItem preNewsItem = ds.getNewsItem(position - 1);
            // Example: at position 5, if item 4 or item 6 is an update-position item the divider
            // is hidden; otherwise it is shown.
            if(preNewsItem != null && preNewsItem.displayType == DisplayType.DISPLAY_TYPE_UPDATE_POS){
                isShowSplit = false;
            }
            if(isShowSplit){
                final NewsItem afterNewsItem = ds.getNewsItem(position + 1);
                if(afterNewsItem != null && afterNewsItem.displayType == DisplayType.DISPLAY_TYPE_UPDATE_POS){
                    isShowSplit = false;
                }
            }
            view.findViewById(R.id.split_view).setVisibility(isShowSplit ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
