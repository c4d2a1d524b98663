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
    void onUserVisibleChanged(boolean visible);
    void onHiddenChanged(boolean hidden);
    void onConfigurationChanged(Configuration newConfig);
    void onStop();
}
