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

    void onStateUpdated(PlayerState state);

    /**
     * Buffering progress, given as a percentage.
     */
    void onBufferPercent(int percent);

    void onErrorCode(int errorCode);

    void onPlayProgress(int progress);

    void onStateChangedTo(PlayerState state);

    void onVideoLoaded(VideoMetadata metadata);

    void onVideoUnloaded(VideoMetadata metadata);

    void onPrepared();

    void onPrepareDone();

    void onPrepareFailed();

    void onStarting();

    void onPaused();

    void onStopped();

    void onEnd();

    void onError();

    void onSeekComplete();

    void onSeekFailed();

    void onBufferingEnd();

    void onBuffering();

    void onResetDone();

    void onSizeChanged(int width, int height);
}
