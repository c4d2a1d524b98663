package com.evrovan.toptennews.video.view;

/**
 * Controller that also receives ad, controls and loading visibility events.
 */
public interface VideoPlayerListener extends VideoController {

    void onAdShow();

    void onAdHide();

    void onControlsShow();

    void onControlsHide();

    void onLoadingStart();

    void onLoadingEnd();
}
