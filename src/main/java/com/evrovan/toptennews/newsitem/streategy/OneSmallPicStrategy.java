/*
 * Builds the single small picture row over BaseItemStrategy's common holder setup and binding.
 * createHolder supplies an ExtraInfoHolder with a second info bar cache, createView inflates
 * whatever layout getLayoutId returns so subclasses can swap only the layout, and bindView makes
 * the thumbnails in both info bars visible after the base binding.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.newsitem.holder.ExtraInfoHolder;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ItemViewCache;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class OneSmallPicStrategy extends BaseItemStrategy {


    @Override
    public ItemViewHolder createHolder() {
        ExtraInfoHolder holder = new ExtraInfoHolder();
        // The second info bar starts as an empty ItemViewCache; bindView dereferences it, so it
        // must be non-null.
        holder.secondInfoBar = new ItemViewCache();
        return holder;
    }

    protected int getLayoutId() {
       return  R.layout.newslist_item_onesmallpic;
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
         attachHolder(view, item, wrapperType, clickProvider);

        view.setOnClickListener((clickProvider != null ? clickProvider.getLikeClickListener() : null));
        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        super.bindView(view, position, item, channel, showUrl, wrapperType, clickProvider, ds, callerContexts);
        ExtraInfoHolder holder = (ExtraInfoHolder) view.getTag(R.id.view_holder);
        // Both thumbnails end up visible on every bind, whatever an earlier bind of a recycled row
        // left.
        holder.infoBar.thumbnailView.setVisibility(View.VISIBLE);
        holder.secondInfoBar.thumbnailView.setVisibility(View.VISIBLE);
    }
}
