package com.evrovan.toptennews.video.model;

import com.evrovan.toptennews.base.model.article.MediaInfo;

/**
 * Describes a video.
 */
public interface VideoMetadata {

    String getSourceUrl();

    String getTitle();

    String getCoverUrl();

    MediaInfo getPlaybackStatus();

    void setPosition(int position);

    int getCurrentPosition();

    int getDuration();

    void setDuration(int duration);
}
