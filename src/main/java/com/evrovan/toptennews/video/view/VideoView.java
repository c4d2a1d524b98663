package com.evrovan.toptennews.video.view;

import android.content.Context;
import android.view.View;

/**
 * View-side contract for a video: cover, controls, full screen, lock, error display and layout
 * options.
 */
public interface VideoView {

    boolean isControlsVisible();
    boolean isPlayingAd();
    void enterFullScreen();
    void exitFullScreen();
    void showCover();
    void hideCover();
    boolean isBuffering();
    boolean isLocked();
    void setLocked(boolean apply);
    void reset();
    /**
     * Shows an error of the given type. NoError means there is no error.
     */
    void showError(boolean adjustedPosition, ErrorType action);
    void resetCover();

    enum ScreenMode {
        Expand,
        Contract
    }

    enum PlayState {
        Play,
        Pause
    }

    /**
     * NetworkMobile marks playback stopped because only a mobile network is available.
     */
    enum ErrorType {
        NoError,
        NetworkError,
        DataInvalid,
        MediaError,
        NetworkMobile
    }

    void attachView(View popupContainer);

    void addViewListener(VideoViewListener listener);

    void addFullScreenListener(VideoPlayerListener listener);

    void setScreenMode(ScreenMode mode);

    void setPlayState(PlayState state);

    void setTitle(String title);
    void setSubtitle(String subtitle);
    void setSize(int width, int height);

    void setMuted(boolean apply);

    void setControlsEnabled(boolean enabled);

    void setLoop(boolean whether);

    void setAutoPlay(boolean enabled);

    void setShowCover(boolean show);

    void setRepeatable(boolean able);

    void setAdMode(boolean on);

    void setNetworkAware(boolean on);

    /**
     * Controls whether playback may continue on a mobile network.
     */
    void setMobileAllowed(boolean enabled);

    void setTouchEnabled(boolean enabled);

    void setTopPadding(int padding);

    void setBottomPadding(int padding);

    void setLeftMargin(int padding);

    /**
     * Control flags: bit 1 title shown, bit 2 back button shown, bit 4 back button kept when
     * controls hide.
     */
    void setDisplayMode(int flags);

    void setCornerRadius(int radius);

    /**
     * Sets the width-to-height ratio, so 16:9 is about 1.78.
     */
    void setAspectRatio(float aspectRatio);

    Context getContext();
}
