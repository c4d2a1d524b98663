package com.evrovan.toptennews.video.model;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.video.player.VideoPlayer.PlayTrigger;

/**
 * Describes a video info.
 */
public interface VideoInfoProvider {

    boolean isPlayable();

    String getVideoId();

    NewsItem.ItemType getFlowType();

    PlayTrigger getPlayTrigger();

    String getChannelName();

    String getOwnerName();

    int getDurationSeconds();

    String getPlayCount();

    String getPublishTime();

    String getCategory();

    DisplayType getExtraInfo();

    int getPlayIndex();

    IntroLauncher.StartSource getShareInfo();
}
