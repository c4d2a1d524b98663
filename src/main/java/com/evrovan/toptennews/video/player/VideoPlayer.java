package com.evrovan.toptennews.video.player;

import com.evrovan.toptennews.video.model.PlayerEventListener;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.view.LifecycleListener;
import com.evrovan.toptennews.video.view.VideoSurface;

/**
 * 负责视频播放相关逻辑
 *
 */
public interface VideoPlayer {

    void init();

    void release();

    void reset();

    /**
     * Why playback was paused or stopped. canPauseFor and canStopFor decide whether a given reason
     * applies.
     */
    enum PauseReason {
        UserClickPause,
        PauseToNotifyMobile,
        PauseOnNoNetwork,
        PageClose,
        StopToPlayNext,
        StopPlayOnMobile,
        StopOnCompletion,
        AudioLoss,
        PlayError
    }

    /**
     * What started playback, checked through canPlayWith before playing.
     */
    enum PlayTrigger {
        UserClick,
        UserStartAfterPause,
        UserStartAfterComplete,
        PlayWhenPrepared,
        UserComfirmUseMobile
    }

    void setSurfaceView(VideoSurface surfaceView);

    /**
     * Detaches the given surface so the player stops drawing onto it.
     */
    void detachSurface(VideoSurface surfaceView);

    boolean isReady(int adjustedPosition, int action);

    boolean canPlayWith(PlayTrigger trigger);

    /**
     * May return a different metadata object from the one passed in.
     */
    VideoMetadata resolveVideo(VideoMetadata data);

    void loadVideo(VideoMetadata videoMetadata);

    VideoMetadata getCurrentVideo();

    PlayerEventListener getEventListener();

    boolean canPauseFor(PauseReason reason);

    boolean canStopFor(PauseReason reason);

    /**
     * These pause and resume calls are internal, so they bypass the trigger and reason checks.
     */
    void pauseInternal();

    void resumeInternal();

    void onPlayEnded();

    boolean isSeekable(int adjustedPosition, int action);

    void seekTo(int position);

    int getPlayPosition();

    int getBufferedPercent();

    void setEventListener(PlayerEventListener listener);

    void clearState();

    PlayerStateListener.PlayerState getPlayerState();

    void setStateListener(PlayerStateListener listener);

    int getDuration();

    /**
     * Passes the host's lifecycle state on so playback can follow the page.
     */
    void setLifecycleState(LifecycleListener.LifecycleState state);

    void restorePlayback();

    int getVideoHeight();

    int getVideoWidth();

    void setVolume(int volume);

    void setViewport(int position, int action, int width, int height);
}
