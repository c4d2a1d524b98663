package com.evrovan.toptennews.video.player;

import com.evrovan.toptennews.video.model.VideoMetadata;

/**
 * Receives player state transitions plus progress, buffering, error and size events.
 */
public interface PlayerStateListener {

    /**
     * States of the player's lifecycle. Newcreate comes before Idle.
     */
    enum PlayerState {
        Newcreate,
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Paused,
        Stopped,
        PlayComplete,
        Error,
        End
    }

    /**
     * Enter and exit are reported separately, so listeners see both ends of each transition.
     */
    void onStateEnter(PlayerState state);

    void onStateExit(PlayerState state);

    /**
     * Buffering progress, given as a position within the video.
     */
    void onBufferPercent(int position);

    void onDurationChanged(int duration);

    void onPlayProgress(int progress);

    void onStateChangedTo(VideoMetadata metadata);

    void onVideoUnloaded(VideoMetadata metadata);

    void onNetworkError();

    void onPrepared();

    void onPrepareDone();

    void onPreparing();

    void onStarting();

    void onPaused();

    void onStopped();

    void onEnd();

    void onError();

    void onPlayComplete();

    void onRenderingStart();

    void onStartSeek();

    void onSeekComplete(PlayerState state);

    void onBufferingStart();

    void onBufferingEnd(PlayerState state);

    void onSizeChanged(int width, int height);
}
