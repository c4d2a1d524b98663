package com.evrovan.toptennews.video.impl.data;

import com.evrovan.toptennews.video.model.VideoClickListener;

/**
 * Video Info
 */
public class VideoInfo {
    /**
     * Video Stream URL
     */
    public String url;

    /**
     * Video Width
     */
    public int width;

    /**
     * Video Duration
     */
    public int duration;

    /**
     * Video stream
     */
    public VideoClickListener stream;
}
