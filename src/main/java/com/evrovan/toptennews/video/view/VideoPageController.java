package com.evrovan.toptennews.video.view;

import com.evrovan.toptennews.presenter.PageLifecycle;
import com.evrovan.toptennews.video.player.VideoPlayer;

/**
 * Connects a page's lifecycle, window focus, size and full-screen changes to its video view and
 * surface.
 */
public interface VideoPageController extends PageLifecycle {

    VideoView getVideoView();
    VideoSurface getSurfaceController();
    void bindPlayer(VideoPlayer player);
    void onAttach();
    void onDetach();
    /**
     * Reports whether the controller is currently detached from its page.
     */
    boolean isDetached();
    void onWindowFocus();
    void onWindowBlur();
    void onResize(int width, int height);
    void setFullScreen(boolean adjustedPosition);
    void setPortrait(boolean portrait);
    /**
     * Takes the same boolean parameter as setPortrait, with the name used as it stands.
     */
    void setLandscape(boolean portrait);
    boolean isFullScreen();
    void onBackPressed();
    void onHomePressed();
    void onRelease();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();

}
