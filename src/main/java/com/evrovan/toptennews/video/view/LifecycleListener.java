package com.evrovan.toptennews.video.view;

import android.content.res.Configuration;

/**
 * Host lifecycle callbacks forwarded to video components.
 */
public interface LifecycleListener {
    /**
     * Lifecycle stages in the order they occur, from created to destroyed.
     */
    enum LifecycleState {
        created,
        start,
        resume,
        pause,
        stop,
        destroyed
    }
    void onStart();
    void onResume();
    void onPause();
    default void onUserVisibleChanged(boolean visible) {}
    default void onHiddenChanged(boolean hidden) {}
    void onConfigurationChanged(Configuration newConfig);
    void onStop();
    void setFloating(boolean enabled);
    void setMuteOnBackground(boolean value);
}
