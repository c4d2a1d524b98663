/*
 * Asks the video player to pause when audio focus is lost for good, but only while the player is
 * in the Started state; every other focus change, transient loss included, is ignored.
 */
package com.evrovan.toptennews.video.impl;

import android.media.AudioManager;

import com.evrovan.toptennews.video.player.PlayerStateListener;
import com.evrovan.toptennews.video.player.VideoPlayer;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final VideoPlayer controller;

    public AudioFocusListener(VideoPlayer controller) {
        this.controller = controller;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (controller.getPlayerState() == PlayerStateListener.PlayerState.Started) {
                    // The pause is requested through canPauseFor with AudioLoss as the reason, not
                    // through a direct pause call.
                    controller.canPauseFor(VideoPlayer.PauseReason.AudioLoss);
                }
        }
    }
}
