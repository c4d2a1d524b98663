/*
 * Shows a recommended video as a small picture row with a duration label and a play count. It
 * reuses OneSmallPicStrategy's binding, so thumbnails are made visible first, then fills the video
 * fields from the item read as MediaInfo. createView inflates its own layout and fills the two
 * extra VideoHolder fields after the base holder is attached.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.newsitem.holder.ExtraInfoHolder;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class RecommendedVideoStrategy extends OneSmallPicStrategy {
    public class VideoHolder extends ExtraInfoHolder {
        TextView timeText;
        View videoInfoArea;
    }

    @Override
    public ItemViewHolder createHolder() {
        // Returning the video holder is what lets the casts in createView and bindView hold.
        return new VideoHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_recomended_video, null);
        final VideoHolder holder = (VideoHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.timeText = (TextView) view.findViewById(R.id.video_info_time);
        holder.videoInfoArea = view.findViewById(R.id.video_info_area);
        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        super.bindView(view, position, item, channel, showUrl, wrapperType, clickProvider, ds, callerContexts);
        VideoHolder holder = (VideoHolder) view.getTag(R.id.view_holder);
        // The item must be a MediaInfo. A time of exactly "00:00" hides the label, so a recycled
        // row does not keep an earlier video's duration; any other text is shown as given.
        if(!((MediaInfo) item).getTime().equals("00:00")) {
            holder.timeText.setText(((MediaInfo) item).getTime());
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        if (holder.infoBar != null) {
            // Each info bar that exists shows the play count text in its source slot.
            holder.infoBar.sourceView.setText(((MediaInfo) item).getPlayCountText());
        }

        if (holder.secondInfoBar != null) {
            holder.secondInfoBar.sourceView.setText(((MediaInfo) item).getPlayCountText());
        }
    }
}
