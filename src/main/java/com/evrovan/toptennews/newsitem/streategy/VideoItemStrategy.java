/*
 * Builds and binds video rows in a news list. On bind, each row is set either to open the video's
 * detail page or to play the video inside the list. createView inflates the layout and stores its
 * play area, labels and optional bottom bar in a VideoViewHolder. bindView reads that holder back
 * and chooses the tap behaviour from a cloud config flag and the channel name. Inline playback is
 * handed to the NewsListVideoPage found among the row's ancestors.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newslist.view.page.NewsListVideoPage;

public class VideoItemStrategy extends BaseItemStrategy {
    @Override
    public ItemViewHolder createHolder() {
        return new VideoViewHolder();
    }

    @Override
    public View createView(Activity aActivity, NewsItem aNews, WrapperType aWrapperType, ClickProvider aClickProvider) {
        View view = LayoutInflater.from(aActivity).inflate(R.layout.newslist_item_video, null);
        // attachHolder is expected to return the holder made by createHolder, which is why the
        // cast to VideoViewHolder holds.
        VideoViewHolder holder = (VideoViewHolder)attachHolder(view, aNews, aWrapperType, aClickProvider);
        holder.playButton = (ImageView) view.findViewById(R.id.video_play_btn);
        holder.playArea = view.findViewById(R.id.img_area);
        holder.extraLabelView = view.findViewById(R.id.video_extra_label);
        View label = view.findViewById(R.id.video_bottom_label);
        // Not every row layout has the bottom label. Where it is missing, bottomSemiLabel stays
        // null and bindView skips it.
        if (label != null) {
            holder.bottomSemiLabel = new BottomSemiLabel();
            holder.bottomSemiLabel.detailModeView = label.findViewById(R.id.video_mode_detail);
            holder.bottomSemiLabel.inlineModeView = label.findViewById(R.id.video_mode_inline);
            holder.bottomSemiLabel.playCountView = (TextView) label.findViewById(R.id.video_play_count);
        }
        return view;
    }

    public static class VideoViewHolder extends ItemViewHolder {
        public View playArea;
        public boolean playEnabled = false;
        public ImageView playButton;
        public View extraLabelView;
        public BottomSemiLabel bottomSemiLabel;
    }

    /**
     * Lays the list player over a video row: the row's play area is what the player covers, and it
     * is hidden (and takes no taps) while the player sits on it. Rows without a video holder are
     * left alone.
     */
    public static class ViewHelper {
        /**
         * The play area is shown and made clickable together, and hidden and made unclickable
         * together, so a hidden area never takes taps.
         */
        public static void setViewVisible(View view, boolean visible) {
            View playArea = wrapView(view);
            if (playArea != null) {
                playArea.setClickable(visible);
                playArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public static View wrapView(View view) {
            Object holder = view == null ? null : view.getTag(R.id.view_holder);
            return holder instanceof VideoViewHolder ? ((VideoViewHolder) holder).playArea : null;
        }
    }

    /**
     * The translucent bar at the bottom of the cover: the play count, and a mark for whether a tap
     * opens the detail page or plays the video in the list.
     */
    public static class BottomSemiLabel {
        public View detailModeView;
        public View inlineModeView;
        public TextView playCountView;
    }

    @Override
    public void bindView(View aContentView, int aChannelId, final NewsItem aNews, Channel aChannel,
            boolean isFromCache, WrapperType aWrapperType, final ClickProvider aClickProvider,
            DataSource aExtra, Object[] payloads) {
        super.bindView(aContentView, aChannelId, aNews, aChannel, isFromCache, aWrapperType, aClickProvider, aExtra, payloads);
        final VideoViewHolder holder = (VideoViewHolder) aContentView.getTag(R.id.view_holder);
        // The item must be a MediaInfo, or this cast fails.
        final MediaInfo media = (MediaInfo) aNews;
        final MediaInfo innerMedia = media;
        if (holder.extraLabelView != null)
            holder.extraLabelView.setVisibility(View.GONE);
        // The play button never takes taps itself, so a tap on it reaches the play area or the
        // row.
        holder.playButton.setClickable(false);

        // Playback is only set up when the first image URL exists. Rows without a cover keep
        // whatever tap setup they had before.
        if (media.imageUrls.length > 0 && media.imageUrls[0] != null) {
            if (isFromCache)
                holder.loadImages(aNews);

            // Detail-page playback needs the cloud flag, a non-null channel, and a channel that is
            // neither of the two video channels named here. Those two channels always play videos
            // in the list.
            boolean playInDetailPage = CloudConfig.getBooleanValue(CloudConfigKey.PLAY_IN_DETAIL) &&
                    (aChannel != null && !aChannel.getName().equals("大图视频") && !aChannel.getName().equals("视频"));
            if (playInDetailPage) {
                holder.playArea.setClickable(false);
                holder.playEnabled = false;
                if (holder.bottomSemiLabel != null) {
                    holder.bottomSemiLabel.detailModeView.setVisibility(View.VISIBLE);
                    holder.bottomSemiLabel.inlineModeView.setVisibility(View.GONE);
                }
            } else {
                holder.playEnabled = true;
                holder.playArea.setClickable(true);
                holder.playArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (innerMedia != null) {
                            // Before playing, the item is marked read and flagged as topped. When
                            // it has a URL, its category record is deleted in the background.
                            NewsListCallback.markAsRead(v, innerMedia);
                            innerMedia.topped = true;
                            if (!TextUtils.isEmpty(innerMedia.url))
                                AsyncDbOps.deleteCategoryAsync(innerMedia.url);
                            NewsListVideoPage page = findVideoPage(v);
                            if (page != null) {
                                // Items that are VideoFeedItem instances use playVideo, and every
                                // other media item uses playBigVideo. If the row has no
                                // NewsListVideoPage ancestor, nothing plays.
                                if (VideoFeedItem.class.isInstance(innerMedia)) {
                                    page.playVideo(aContentView, (VideoFeedItem) innerMedia);
                                } else {
                                    page.playBigVideo(aContentView, innerMedia);
                                }
                            }
                        }
                    }
                });
                if (holder.bottomSemiLabel != null) {
                    holder.bottomSemiLabel.detailModeView.setVisibility(View.GONE);
                    holder.bottomSemiLabel.inlineModeView.setVisibility(View.VISIBLE);
                }

                // The touch listener returns false, so touches are never consumed here and the
                // click listeners still fire.
                aContentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }

        // Negative play counts are stored as 0 on the item before the count text is built.
        if (media.play_count <= 0)
            media.play_count = 0;

        // Rows whose layout has no bottom label (the large video rows) show no play count.
        if (holder.bottomSemiLabel != null)
            holder.bottomSemiLabel.playCountView.setText(media.getPlayCountText());
        // The whole row shares the like click listener, or has none when no click provider is
        // given.
        aContentView.setOnClickListener(aClickProvider == null ? null : aClickProvider.getLikeClickListener());
    }

    /**
     * Walks up the parent chain and returns the nearest NewsListVideoPage, or null when the row is
     * not inside one.
     */
    protected NewsListVideoPage findVideoPage(View v) {
        ViewParent parent = v.getParent();
        while (parent != null) {
            if (NewsListVideoPage.class.isInstance(parent))
                return (NewsListVideoPage) parent;
            parent = parent.getParent();
        }
        return null;
    }
}
