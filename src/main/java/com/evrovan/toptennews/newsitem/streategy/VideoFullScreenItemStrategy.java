/*
 * Full-screen video row built on VideoStrategy: it swaps in its own layout and a holder subclass
 * with an extra title text view. createView and bindView run the parent's steps first, then read
 * the same holder back from R.id.view_holder to fill in and show the title.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class VideoFullScreenItemStrategy extends VideoStrategy {
    public static class VideoHolder extends VideoStrategy.VideoHolder {

        public TextView titleText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newslist_item_video_full_screen;
    }

    @Override
    public ItemViewHolder createHolder() {
        return new VideoHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = super.createView(activity, item, wrapperType, clickProvider);

        // The cast holds only if the parent stores the holder from createHolder under
        // R.id.view_holder.
        VideoHolder vh = (VideoHolder) view.getTag(R.id.view_holder);
        vh.titleText = (TextView) view.findViewById(R.id.top_title_text);

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
        super.bindView(view, position, item, channel, isCtrOpen, wrapperType, clickProvider, dataSource, objects);

        VideoHolder vh = (VideoHolder) view.getTag(R.id.view_holder);
        vh.titleText.setText(item.title);
        vh.titleText.setVisibility(View.VISIBLE);
        // If the title view reacts to font settings, its size is refreshed on every bind; a plain
        // TextView is left as it is.
        if (vh.titleText instanceof FontConfigListener) {
            FontConfigListener fontConfigListener = (FontConfigListener) vh.titleText;
            fontConfigListener.getAndSizeFontSize();
        }
    }
}
