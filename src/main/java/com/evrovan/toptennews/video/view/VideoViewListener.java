package com.evrovan.toptennews.video.view;

import com.evrovan.toptennews.video.model.VideoMetadata;

/**
 * Notified when a video is bound to a view.
 */
public interface VideoViewListener {

    void onVideoBound(VideoMetadata video);
}
