package com.evrovan.toptennews.video.view;

/**
 * On-screen playback controls: progress, seeking, network tip and loading indicator.
 */
public interface VideoController extends Playable {

    void hideNetworkTip();

    void enableSeeking();

    void disableSeeking();

    /**
     * Sets playback progress, while setBufferProgress below sets the buffered amount.
     */
    void setProgress(int progress);

    void setBufferProgress(int progress);

    void setPitch(float pitch);

    void setSpeed(float speed);

    void showNetworkTip();

    void showLoading();
}
