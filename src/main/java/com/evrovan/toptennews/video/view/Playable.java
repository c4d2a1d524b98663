package com.evrovan.toptennews.video.view;

/**
 * Anything that can report whether it is currently playing.
 */
public interface Playable {

    boolean refreshPlayState();
}
