package com.evrovan.toptennews.video.view;

import android.app.Activity;
import android.view.View;

import com.evrovan.toptennews.video.impl.VideoPresenter;

/**
 * Activity-side host for video popups, actions and window focus changes.
 */
public interface VideoHost {

    void onWindowBlur();

    void onWindowFocus();

    void showPopup(String action, View actionView);

    void performAction(int item);

    Activity getActivity();

    void onShowed();

    void onStop2();

    VideoPresenter getPlayerHost();
}
