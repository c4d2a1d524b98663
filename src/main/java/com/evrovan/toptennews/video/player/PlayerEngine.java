package com.evrovan.toptennews.video.player;

import android.annotation.TargetApi;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Low-level media engine. Most calls follow MediaPlayer state rules and throw
 * IllegalStateException when the state is wrong.
 */
public interface PlayerEngine {

    void setDataSource(String url) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    void setEventListener(VideoPlayer player);

    void setDisplay(SurfaceHolder holder);

    /**
     * Requires API 14 or higher, where Surface output is available. On older devices, use
     * setDisplay instead.
     */
    @TargetApi(14)
    void setSurface(Surface surface);

    int getCurrentPosition();

    int getDuration();

    void pause() throws IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void releaseResources();

    void reset();

    void seekTo(long time) throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    int selectTrack(int index);
}
