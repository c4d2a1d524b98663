/*
 * Builds a selected-article row with a title, a source line and one picture loaded through a
 * Fresco SimpleDraweeView. createView fills a plain ItemViewHolder by hand instead of going
 * through BaseItemStrategy, and bindView reads it back from R.id.view_holder to show the item's
 * title, read state, publisher and first image URL.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.view.StateTextView;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class SelectionItemStrategy implements ItemStrategy {
    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_selection, null);

        // Only the first picture slot is filled, matching the single slot bindView uses.
        ItemViewHolder holder = new ItemViewHolder();
        holder.stateText = (StateTextView) view.findViewById(R.id.news_title);
        holder.infoBar.titleView = (TextView) view.findViewById(R.id.item_source);
        holder.pictureViews[0] = (SimpleDraweeView) view.findViewById(R.id.img);

        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());

        SkinBinder.applyTagStringTree(view);
        view.setTag(R.id.view_holder, holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.view_holder);

        holder.stateText.setText(item.title);
        // Read styling is shared with the BaseItemStrategy rows and is driven by the item's topped
        // flag.
        BaseItemStrategy.applyReadState(holder.stateText, item.topped);
        if (holder.infoBar != null) {
            holder.infoBar.titleView.setText(item.publisher);
        }
        // A null or empty first URL hides the image view entirely; otherwise the view is shown and
        // the parsed URL is handed to it to load.
        if (item.imageUrls[0] != null && item.imageUrls[0].length() > 0) {
            holder.pictureViews[0].setVisibility(View.VISIBLE);
            holder.pictureViews[0].setImageURI(Uri.parse(item.imageUrls[0]));
        } else {
            holder.pictureViews[0].setVisibility(View.GONE);
        }
    }
}
