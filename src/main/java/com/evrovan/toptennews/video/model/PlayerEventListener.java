package com.evrovan.toptennews.video.model;

import com.evrovan.toptennews.video.player.VideoPlayer;

/**
 * Event listener of video player.
 *
 */
public interface PlayerEventListener {

    void onVideoChanged(VideoMetadata current, int currentState, int previousState, int result);

    void onProgressUpdated(VideoMetadata metadata, int state, long progress, int duration);

    void onPlayRequested(VideoPlayer.PlayTrigger trigger, VideoMetadata metadata, int state);

    /**
     * Reports the pause reason together with the network state at the time.
     */
    void onPauseRequested(VideoPlayer.PauseReason reason, VideoMetadata metadata, int state, int networkState);

    void onBufferUpdate(int state);
}
