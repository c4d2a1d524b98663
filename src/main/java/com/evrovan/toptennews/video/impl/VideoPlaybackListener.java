/*
 * Turns player callbacks into updates on the video view and page controller, and times how long
 * loading and stalls take. Audio focus is requested whenever a state is entered and given up on
 * pause, stop or end; a flag keeps each request and release to a single call. A Handler runs
 * delayed tasks that toggle `setMobileAllowed` and hide the loading UI; `onStarting` and `onEnd`
 * clear every pending task. The `buffering` and `seeking` flags are shared by the seek and
 * buffering callbacks, so controls are cancelled only when both have ended. Two timers, one for
 * the first load and one for seek or buffering, report their elapsed time through the player's
 * event listener.
 */
package com.evrovan.toptennews.video.impl;

import android.media.AudioManager;
import android.os.Handler;
import android.widget.Toast;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.video.impl.audio.AudioVolumeController;
import com.evrovan.toptennews.video.model.PlayerEventListener;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.PlayerStateListener;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoPageController;
import com.evrovan.toptennews.video.view.VideoView;

public class VideoPlaybackListener implements PlayerStateListener {
    private final VideoPageController videoContainer;
    private final VideoView videoPlayerView;
    /**
     * True between a successful `requestAudioFocus` and the next `abandonAudioFocus`, so repeated
     * requests or releases never reach `AudioVolumeController` twice.
     */
    private boolean audioFocusHeld = false;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Delay in milliseconds before `showControlsRunnable` runs, as passed to the constructor.
     */
    private long controlHideDelay;
    private final VideoPlayer videoModel;

    public VideoPlaybackListener(VideoPageController container, AudioManager.OnAudioFocusChangeListener listener, VideoPlayer model, long controlDelayMillis) {
        videoContainer = container;
        // The view is read once here; a view the container returns later is not picked up.
        videoPlayerView = container.getVideoView();
        audioFocusListener = listener;
        controlHideDelay = controlDelayMillis;
        videoModel = model;
    }

    private void requestAudioFocus() {
        if (!audioFocusHeld) {
            audioFocusHeld = true;
            AudioVolumeController.getInstance(videoPlayerView.getContext()).requestFocus(audioFocusListener);
        }
    }

    private void abandonAudioFocus() {
        if (audioFocusHeld) {
            audioFocusHeld = false;
            AudioVolumeController.getInstance(videoPlayerView.getContext()).abandonFocus(audioFocusListener);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this listener, so
     * every runnable below runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            videoPlayerView.setMobileAllowed(false);
        }
    };

    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingAndControls();
        }
    };

    /**
     * Posted only through `postShowControls`, so it fires `controlHideDelay` ms after the latest
     * post unless cancelled first.
     */
    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            videoPlayerView.setMobileAllowed(true);
        }
    };

    private final Runnable stopLoadTimingRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoadTiming();
        }
    };

    /**
     * Tracked separately so that whichever of seek or buffering ends last finishes the stall.
     * Example: seek starts, buffering starts, seek completes (buffering still true, nothing
     * happens), buffering ends (seeking false, controls are cancelled and timing stops).
     */
    private boolean buffering = false;
    private boolean seeking = false;

    /**
     * One open interval covers seek and buffering together; a second start while open is ignored,
     * so overlapping stalls are measured from the first one.
     */
    private boolean seekTiming;
    private long seekStartMillis;
    /**
     * Open from `onStateChangedTo` until the first rendered frame, or until one second after
     * entering Prepared.
     */
    private boolean loadTiming;
    private long loadStartMillis;

    @Override
    public void onStarting() {
        // Resetting here drops any open load interval without reporting it.
        abandonAudioFocus();
        buffering = false;
        seeking = false;
        loadTiming = false;
        // A null token removes every pending runnable, so tasks posted for an earlier video cannot
        // fire for the new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onVideoUnloaded(VideoMetadata video) {
    }

    @Override
    public void onEnd() {
        abandonAudioFocus();
        buffering = false;
        seeking = false;
        loadTiming = false;
        mHandler.removeCallbacksAndMessages(null);
    }


    private void postShowControls() {
        // Removing first keeps at most one pending post and restarts the delay on every call.
        mHandler.removeCallbacks(showControlsRunnable);
        mHandler.postDelayed(showControlsRunnable, controlHideDelay);
    }

    private void cancelShowControls() {
        mHandler.removeCallbacks(showControlsRunnable);
        // Besides cancelling the pending show, this applies the hidden value at once.
        videoPlayerView.setMobileAllowed(false);
    }

    private void hideLoadingAndControls() {
        videoPlayerView.setRepeatable(false);
        cancelShowControls();
    }

    @Override
    public void onStateChangedTo(VideoMetadata video) {
        // Puts the view back in its starting layout for the new video, then schedules the delayed
        // controls and opens the load timer.
        videoPlayerView.reset();
        videoPlayerView.setShowCover(false);
        videoPlayerView.setLoop(false);
        videoPlayerView.setSubtitle(video.getSourceUrl());
        videoPlayerView.setTitle(video.getCoverUrl());
        videoPlayerView.setAdMode(true);
        videoPlayerView.setRepeatable(true);
        videoPlayerView.setControlsEnabled(false);
        videoPlayerView.showError(false, VideoView.ErrorType.NoError);
        postShowControls();
        startLoadTiming();
    }

    @Override
    public void onStateEnter(PlayerState s) {
        videoContainer.getSurfaceController().setVisible(true);

        // Any state other than PlayComplete hides the loading UI one second later. Entering
        // Prepared also stops the load timer at that point if rendering has not stopped it first.
        // PlayComplete hides at once.
        if(s != PlayerState.PlayComplete) {
            mHandler.postDelayed(hideLoadingRunnable, 1000);
            if(s == PlayerState.Prepared) {
                mHandler.postDelayed(stopLoadTimingRunnable, 1000);
            }
        } else {
            hideLoadingAndControls();
        }

        // Network awareness is turned on only when the view is not buffering.
        if(!videoPlayerView.isBuffering()) {
            videoPlayerView.setNetworkAware(true);
        }

        videoPlayerView.setPlayState(VideoView.PlayState.Pause);
        videoPlayerView.setControlsEnabled(false);
        videoPlayerView.enterFullScreen();

        videoContainer.setPortrait(true);
        videoContainer.setLandscape(true);
        videoPlayerView.showError(false, VideoView.ErrorType.NoError);
        // Called on every state entry; the `audioFocusHeld` flag turns repeats into no-ops.
        requestAudioFocus();
    }

    @Override
    public void onRenderingStart() {
        Logger2.d("VideoDebug", " : onRenderingStart");
        // Replaces any delayed hide with an immediate one.
        mHandler.removeCallbacks(hideLoadingRunnable);
        mHandler.post(hideLoadingRunnable);
        // The load interval ends at the first rendered frame, and the one-second fallback from
        // `onStateEnter` is cancelled. `stopLoadTiming` reports only while the timer is open, so a
        // later stop does nothing.
        mHandler.removeCallbacks(stopLoadTimingRunnable);
        stopLoadTiming();
    }

    @Override
    public void onPaused() {
        // Unlike `onStopped`, the cover is not shown, and `setLandscape` stays true.
        videoPlayerView.setPlayState(VideoView.PlayState.Play);
        videoPlayerView.exitFullScreen();
        videoContainer.setPortrait(false);
        videoContainer.setLandscape(true);
        abandonAudioFocus();
    }

    @Override
    public void onStopped() {
        videoPlayerView.setPlayState(VideoView.PlayState.Play);
        videoPlayerView.showCover();
        videoPlayerView.showError(false, VideoView.ErrorType.NoError);
        videoContainer.setPortrait(false);
        videoContainer.setLandscape(false);
        abandonAudioFocus();
        // The stall flags are cleared, but an open seek interval stays open until the next
        // `stopSeekTiming`.
        buffering = false;
        seeking = false;
        mHandler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void onStateExit(PlayerState s) {
        videoContainer.setPortrait(false);
        videoContainer.setLandscape(false);

        videoPlayerView.setAutoPlay(false);
        videoPlayerView.setRepeatable(true);

        mHandler.removeCallbacks(hideLoadingRunnable);

        videoPlayerView.showCover();
        videoPlayerView.setAdMode(true);
        videoPlayerView.setNetworkAware(false);
        videoPlayerView.showError(true, VideoView.ErrorType.NetworkMobile);

        // `onAttach` runs only when the container reports full screen.
        if (videoContainer.isFullScreen()) {
            videoContainer.onAttach();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        videoContainer.onResize(width, height);
    }

    @Override
    public void onBufferPercent(int percent) {
        // The buffered position is shown as the secondary progress.
        videoPlayerView.setTopPadding(percent);
    }

    @Override
    public void onDurationChanged(int duration) {
        videoPlayerView.setLeftMargin(duration);
    }

    @Override
    public void onPlayComplete() {
        Logger2.d("VideoDebug", " : onPlayComplete");

        videoPlayerView.setPlayState(VideoView.PlayState.Play);
        videoPlayerView.setAutoPlay(false);
        videoPlayerView.setControlsEnabled(true);
        videoPlayerView.setRepeatable(true);

        mHandler.removeCallbacks(hideLoadingRunnable);

        videoPlayerView.showCover();
        videoPlayerView.setAdMode(true);
        videoPlayerView.setNetworkAware(false);
        videoPlayerView.setMobileAllowed(false);

        videoContainer.setPortrait(false);
        videoContainer.setLandscape(false);

        if (videoContainer.isFullScreen()) {
            videoContainer.onAttach();
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        // While the view is locked, progress updates are dropped.
        if (!videoPlayerView.isLocked()) {
            videoPlayerView.setBottomPadding(progress);
        }
    }

    private void resumeIfPaused(PlayerState s) {
        // Autoplay is turned back on only when the view is still buffering and the player state is
        // Paused; in every other case the state is left alone.
        if(videoPlayerView.isBuffering() && s == PlayerState.Paused) {
            videoPlayerView.setAutoPlay(true);
        }
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onStartSeek() {
        Logger2.d("VideoDebug", " : onStartSeek");
        // Restarts the delayed show and opens the seek interval unless one is already open.
        seeking = true;
        postShowControls();
        mHandler.removeCallbacks(hideControlsRunnable);
        startSeekTiming();
    }

    @Override
    public void onBufferingStart() {
        Logger2.d("VideoDebug", " : onBufferingStart");
        // Shares the seek timer, so a stall that begins while a seek is open is timed from the
        // seek's start.
        buffering = true;
        postShowControls();
        mHandler.removeCallbacks(hideControlsRunnable);
        startSeekTiming();
    }

    @Override
    public void onError() {
        videoContainer.setPortrait(false);
        videoContainer.setLandscape(false);

        videoPlayerView.setAutoPlay(false);
        videoPlayerView.setRepeatable(true);

        mHandler.removeCallbacks(hideLoadingRunnable);

        videoPlayerView.showCover();
        videoPlayerView.setAdMode(true);
        videoPlayerView.setNetworkAware(false);
        videoPlayerView.showError(true, VideoView.ErrorType.MediaError);
    }

    @Override
    public void onNetworkError() {
        videoContainer.setPortrait(false);
        videoContainer.setLandscape(false);

        videoPlayerView.setAutoPlay(false);
        videoPlayerView.setRepeatable(true);

        mHandler.removeCallbacks(hideLoadingRunnable);

        videoPlayerView.showCover();
        videoPlayerView.setAdMode(true);
        videoPlayerView.setNetworkAware(false);
        videoPlayerView.showError(true, VideoView.ErrorType.NetworkError);
        ToastCustom.makeText(videoPlayerView.getContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepareDone() {
        ToastCustom.makeText(videoPlayerView.getContext(), "正在使用移动网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSeekComplete(PlayerState s) {
        Logger2.d("VideoDebug", " : onSeekComplete");
        seeking = false;
        // If buffering is still in progress, finishing is left to `onBufferingEnd`.
        if(!buffering) {
            cancelShowControls();
            resumeIfPaused(s);
            stopSeekTiming();
        }
    }

    @Override
    public void onBufferingEnd(PlayerState s) {
        Logger2.d("VideoDebug", " : onBufferingEnd");

        buffering = false;
        // If a seek is still in progress, finishing is left to `onSeekComplete`.
        if(!seeking) {
            cancelShowControls();
            resumeIfPaused(s);
            stopSeekTiming();
        }
    }

    @Override
    public void onPrepared() {
        Logger2.d("VideoDebug", " : onPrepared");
    }

    private void startSeekTiming() {
        if(!seekTiming) {
            this.seekTiming = true;
            seekStartMillis = System.currentTimeMillis();
        }
    }

    private void stopSeekTiming() {
        if(seekTiming) {
            this.seekTiming = false;
            // Reported as type 1, with the elapsed wall-clock milliseconds since the first start.
            reportLoadTime(1, System.currentTimeMillis() - seekStartMillis);
        }
    }

    private void startLoadTiming() {
        if(!loadTiming) {
            this.loadTiming = true;
            loadStartMillis = System.currentTimeMillis();
        }
    }

    private void stopLoadTiming() {
        if(loadTiming) {
            this.loadTiming = false;
            // Reported as type 0, with the elapsed wall-clock milliseconds since
            // `onStateChangedTo`.
            reportLoadTime(0, System.currentTimeMillis() - loadStartMillis);
        }
    }

    private PlayerEventListener getLoadTimeListener() {
        // Returns null when there is no player or the player has no event listener.
        return videoModel == null || videoModel.getEventListener() == null ? null : videoModel.getEventListener();
    }

    // type 0: initial load, type 1: seek or buffering
    private void reportLoadTime(int type, long consumeMillis) {
        PlayerEventListener listener = getLoadTimeListener();
        // Without a listener, the measurement is dropped, though the timer has already been
        // closed.
        if(listener != null && videoModel != null) {
            Logger2.d("VideoDebug", "VideoLoadTime: consume is " + consumeMillis + ", type is " + type);
            // Sends the current video, the type, the elapsed time and the player's play position
            // at the moment of reporting.
            listener.onProgressUpdated(videoModel.getCurrentVideo(), type, consumeMillis, videoModel.getPlayPosition());
        }
    }
}
