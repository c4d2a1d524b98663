package com.evrovan.toptennews.video.view;

/**
 * On-screen playback controls: seeking, volume and brightness overlays driven by gestures.
 */
public interface VideoController extends Playable {

    void hideBrightnessOverlay();

    void beginSeek();

    void hideVolumeOverlay();

    /**
     * Moves the pending seek position by the given amount, while endSeek below applies it.
     */
    void seekBy(int increment);

    void endSeek(int endPosition);

    void adjustBrightness(float brightness);

    void adjustVolume(float incvolume);

    void showBrightnessOverlay();

    void resetBrightness();
}
