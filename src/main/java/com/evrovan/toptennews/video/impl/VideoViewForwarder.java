/*
 * Passes surface lifecycle from the video view to the player: a created surface goes to
 * `setSurfaceView`, and a destroyed one to `detachSurface`, each with a debug log.
 */
package com.evrovan.toptennews.video.impl;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoSurface;
import com.evrovan.toptennews.video.view.VideoSurfaceListener;

public class VideoViewForwarder implements VideoSurfaceListener {

    VideoPlayer videoModel;

    public VideoViewForwarder(VideoPlayer model) {
        videoModel = model;
    }

    @Override
    public void onSurfaceCreated(VideoSurface surface) {
        Logger2.d("VideoDebug", "onVideoViewAvailable");
        videoModel.setSurfaceView(surface);
    }

    @Override
    public void onSurfaceDestroyed(VideoSurface surface) {
        Logger2.d("VideoDebug", "onVideoViewUnAvailable");
        videoModel.detachSurface(surface);
    }
}
