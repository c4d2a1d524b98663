package com.evrovan.toptennews.video.model;

import com.evrovan.toptennews.video.player.VideoPlayer;

/**
 * Receives item actions raised against a specific player.
 */
public interface VideoClickListener {
    void onItemAction(VideoPlayer player, int action);
}
