/*
 * Holds a VideoMetadata together with an autoPlay flag, both public and assigned in the
 * constructor.
 */
package com.evrovan.toptennews.video.impl.data;

import com.evrovan.toptennews.video.model.VideoMetadata;

public class VideoEntry {
    public boolean autoPlay;
    public VideoMetadata video;

    public VideoEntry(boolean autoPlay, VideoMetadata video) {
        this.autoPlay = autoPlay;
        this.video = video;
    }
}
