package com.evrovan.toptennews.video.view;

/**
 * Notified when a video surface is created or destroyed.
 */
public interface VideoSurfaceListener {

    void onSurfaceCreated(VideoSurface videoSurface);

    void onSurfaceDestroyed(VideoSurface videoSurface);
}
