/*
 * Callbacks reporting playback: play or pause of an object, a seek percent, progress updates and
 * completion.
 */
package com.evrovan.toptennews.base.callback2;

public interface StateCallback {
    void onPlay(int objId);

    void onPause(int objId);

    void onSeek(int percent);

    void onUpdate(int objId, boolean isCompleted, long progress);

    void onComplete();
}
