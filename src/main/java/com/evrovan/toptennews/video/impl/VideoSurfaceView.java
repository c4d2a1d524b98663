/*
 * Wraps a SurfaceView built in the constructor and serves as its holder callback. The surface and
 * holder fields are set in surfaceCreated and cleared in surfaceDestroyed, and the
 * VideoSurfaceListener hears of both. getSurface and getSurfaceHolder therefore return null
 * outside that span.
 */
package com.evrovan.toptennews.video.impl;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evrovan.toptennews.video.view.VideoSurface;
import com.evrovan.toptennews.video.view.VideoSurfaceListener;

public class VideoSurfaceView implements SurfaceHolder.Callback, VideoSurface {

    SurfaceView surfaceView;
    Surface surface;
    SurfaceHolder surfaceHolder;
    VideoSurfaceListener surfaceListener;

    public VideoSurfaceView(Context context, VideoSurfaceListener listener) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        surfaceListener = listener;
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE keeps the view's layout space while hiding the picture.
        surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        surface = holder.getSurface();
        // The fields are filled before the listener runs, so it can read them through getSurface.
        surfaceListener.onSurfaceCreated(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both fields are cleared before the listener is told, so getSurface returns null inside
        // onSurfaceDestroyed.
        if (surface != null) {
            surface = null;
            surfaceHolder = null;
        }
        surfaceListener.onSurfaceDestroyed(this);
    }

}
