package com.evrovan.toptennews.main.callback;

/**
 * Implemented by a tab hosting a web page, told when the main screen resumes or pauses.
 */
public interface MainPageVisibilityListener {
    void onWebResume();

    void onWebPause();
}
