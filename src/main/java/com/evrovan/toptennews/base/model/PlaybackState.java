/*
 * Duration and progress of one media item; MediaInfo creates one per instance.
 */
package com.evrovan.toptennews.base.model;

public class PlaybackState {

    public int duration = 0;
    public int progress = 0;
}
