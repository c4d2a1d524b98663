/*
 * Adapts a MediaInfo news item to the VideoMetadata and VideoInfoProvider interfaces that the
 * video player reads from. The constructor fixes the flow type once, using the related flag, the
 * item's article type and display type, and the page mode. Flow type and play trigger are stored
 * values, while the other getters read the item's fields on each call. setPosition and setDuration
 * write progress back into the item's playbackState, so anyone holding the same MediaInfo sees it.
 */
package com.evrovan.toptennews.video.impl;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.article.NewsItem.ItemType;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.video.model.VideoInfoProvider;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.VideoPlayer;

public class VideoInfoAdapter implements VideoMetadata, VideoInfoProvider {

    /**
     * The page mode only matters when the item would get a big layout, where it chooses between
     * the list and detail variants.
     */
    public static enum PageMode {
        List,
        Detail,
    }

    private MediaInfo videoItem;
    private VideoPlayer.PlayTrigger playerRole;
    private ItemType pageType;

    /**
     * Builds an adapter for an item that is not a related video.
     */
    public VideoInfoAdapter(MediaInfo videoItem, PageMode mode, VideoPlayer.PlayTrigger role) {

        this(videoItem, mode, role, false);
    }

    public VideoInfoAdapter(MediaInfo videoItem, PageMode mode, VideoPlayer.PlayTrigger role, boolean mRelate) {

        this.videoItem = videoItem;
        this.playerRole = role;
        // Related videos always get RelatedVideo, whatever their article or display type.
        if (mRelate) {
            this.pageType = ItemType.RelatedVideo;
        } else {
            // Switching on a null articleType throws NullPointerException.
            switch (videoItem.articleType) {
                case Video:
                    if (mode == PageMode.List) {
                        pageType = ItemType.VideoListBig;
                    } else {
                        pageType = ItemType.VideoDetailBig;
                    }

                    break;
                case VideoInToutiao:
                case TTVideo:
                    // Only the plain video display type or the big-picture display type leads to a
                    // big layout; any other display type, null included, gives VideoDetailSmall
                    // even in List mode.
                    if (videoItem.displayType == DisplayType.DISPLAY_TYPE_VIDEO ||
                            videoItem.displayType == DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC) {
                        if (mode == PageMode.List) {
                            pageType = ItemType.VideoListBig;
                        } else {
                            pageType = ItemType.VideoDetailBig;

                        }
                    } else {

                        pageType = ItemType.VideoDetailSmall;
                    }

                    break;

                // Every other article type gets VideoDetailBig, even in List mode.
                default:

                    pageType = ItemType.VideoDetailBig;

                    break;
            }
        }

    }

    @Override
    public boolean isPlayable() {
        return videoItem.loaded;
    }

    @Override
    public String getTitle() {
        return videoItem.videoUrl;
    }

    @Override
    public String getSourceUrl() {
        return videoItem.title;
    }

    @Override
    public String getCoverUrl() {
        // Returns an empty string when there are no image URLs; a null array throws
        // NullPointerException.
        return videoItem.imageUrls.length > 0 ? videoItem.imageUrls[0] : "";
    }

    @Override
    public String getVideoId() {
        return videoItem.url;
    }

    @Override
    public NewsItem.ItemType getFlowType() {
        return pageType;
    }

    @Override
    public VideoPlayer.PlayTrigger getPlayTrigger() {
        return playerRole;
    }

    @Override
    public int getCurrentPosition() {
        // Progress and duration live on the item's playbackState, and setPosition and setDuration
        // change the same object.
        return videoItem.playbackState.progress;
    }

    @Override
    public int getDuration() {
        return videoItem.playbackState.duration;
    }

    @Override
    public void setPosition(int position) {
        videoItem.playbackState.progress = position;
    }

    @Override
    public void setDuration(int duration) {
        videoItem.playbackState.duration = duration;
    }

    @Override
    public IntroLauncher.StartSource getShareInfo() {
        // Related videos report FromAbout; every other flow type reports UserStart.
        return getFlowType() == ItemType.RelatedVideo ? IntroLauncher.StartSource.FromAbout : IntroLauncher.StartSource.UserStart;
    }

    @Override
    public String getChannelName() {
        return videoItem.getPrimaryIdText();
    }

    @Override
    public String getOwnerName() {
        return videoItem.getSecondaryIdText();
    }

    @Override
    public int getDurationSeconds() {
        return videoItem.topRank;
    }

    @Override
    public int getPlayIndex() {
        return videoItem.slot;
    }

    @Override
    public String getPlayCount() {
        return videoItem.leftLabel;
    }

    @Override
    public String getPublishTime() {
        return videoItem.rightLabel;
    }

    @Override
    public String getCategory() {
        return videoItem.getTagText();
    }

    @Override
    public MediaInfo getPlaybackStatus() {
        // Returns the wrapped item itself, so changes made through it affect this adapter.
        return videoItem;
    }

    @Override
    public DisplayType getExtraInfo() {
        // A missing display type is reported as the plain video display type.
        return videoItem.displayType == null ? DisplayType.DISPLAY_TYPE_VIDEO : videoItem.displayType;
    }
}
