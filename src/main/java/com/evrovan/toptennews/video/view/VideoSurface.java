package com.evrovan.toptennews.video.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Video drawing target. It exposes a Surface on API 14 or higher, or a SurfaceHolder otherwise.
 */
public interface VideoSurface {

    View getView();

    void setVisible(boolean visible);

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    Surface getSurface();

    SurfaceHolder getSurfaceHolder();
}
