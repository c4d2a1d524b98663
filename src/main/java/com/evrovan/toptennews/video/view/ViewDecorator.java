package com.evrovan.toptennews.video.view;

import android.view.View;

/**
 * Wraps a view and toggles its visibility.
 */
public interface ViewDecorator {

    View wrapView(View source);

    void setViewVisible(View view, boolean visible);
}
