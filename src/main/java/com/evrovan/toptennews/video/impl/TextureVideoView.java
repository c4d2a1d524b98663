/*
 * Adapts a TextureView to the VideoSurface interface: when the texture becomes available it wraps
 * it in a Surface and notifies the listener, and when the texture is destroyed it notifies the
 * listener and then releases that Surface.
 */
package com.evrovan.toptennews.video.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.video.view.VideoSurface;
import com.evrovan.toptennews.video.view.VideoSurfaceListener;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureVideoView implements TextureView.SurfaceTextureListener, VideoSurface {
    TextureView textureView;
    /**
     * Null until the texture is available and again after it is destroyed; getSurface returns it
     * as is.
     */
    Surface surface;
    VideoSurfaceListener surfaceCallback;

    protected TextureVideoView(Context context, VideoSurfaceListener callback) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        surfaceCallback = callback;
    }
    
    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public void setVisible(boolean visible) {
        textureView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        // A TextureView has no SurfaceHolder, so callers must use getSurface.
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger2.d("VideoDebug", toString() + "onSurfaceTextureAvailable");
        this.surface = new Surface(surface);
        surfaceCallback.onSurfaceCreated(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger2.d("VideoDebug", toString() + "onSurfaceTextureDestroyed");
        // The listener is told before the Surface is released, so it can stop drawing while the
        // Surface is still valid.
        surfaceCallback.onSurfaceDestroyed(this);
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
