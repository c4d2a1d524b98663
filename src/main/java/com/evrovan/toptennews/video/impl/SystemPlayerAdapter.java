/*
 * Implements PlayerEngine on the platform MediaPlayer and follows the ijk-based adapter.
 * setEventListener creates the player and registers this object for its seven callbacks. Commands
 * are forwarded only while the player exists, and releaseResources detaches the callbacks, then
 * resets, releases and drops the player. Unlike the ijk adapter, callbacks reach the controller
 * without checking the player, and the size callback has no sample aspect ratio to pass on.
 * selectTrack maps a code to what this engine reports for it, and for some codes the answer
 * depends on the running API level.
 */
package com.evrovan.toptennews.video.impl;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evrovan.toptennews.video.player.PlayerEngine;
import com.evrovan.toptennews.video.player.VideoPlayer;

import java.io.IOException;

public class SystemPlayerAdapter
        implements android.media.MediaPlayer.OnBufferingUpdateListener, android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener,
        android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnSeekCompleteListener,
        android.media.MediaPlayer.OnVideoSizeChangedListener, PlayerEngine {

    /**
     * Package-private; null before setEventListener and after releaseResources.
     */
    MediaPlayer mediaPlayer;
    /**
     * Package-private controller; set by setEventListener and cleared by releaseResources.
     */
    VideoPlayer controller;


    @Override
    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
        // The buffered percentage is passed to controller.setVolume, as in the ijk adapter.
        controller.setVolume(percent);
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        controller.restorePlayback();
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        // For the platform player, returning false here makes it go on to call onCompletion, so
        // isSeekable's result decides whether the completion path runs after an error.
        return controller.isSeekable(what, extra);
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
        // The value returned tells the platform whether the info event was handled.
        return controller.isReady(what, extra);
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        // Finished preparation is reported to the controller as onPlayEnded.
        controller.onPlayEnded();
    }

    @Override
    public void onSeekComplete(android.media.MediaPlayer mp) {
        controller.clearState();
    }

    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
        // Zeros stand in for the sample aspect ratio, which this platform callback does not
        // provide.
        controller.setViewport(width, height, 0, 0);
    }

    @Override
    public void setEventListener(VideoPlayer player) {

        this.controller = player;
        // A new player is created on each call, and this adapter registers itself for all seven
        // callbacks.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);

    }

    @Override
    public void releaseResources() {


        if (null != mediaPlayer) {
            // Listeners are cleared before reset and release, so no callback arrives during
            // teardown.
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnErrorListener(null);


            // The player is reset, then released, and then the field is nulled so that each
            // guarded command becomes a no-op.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The controller is cleared even when there was no player.
        controller = null;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (null != mediaPlayer) {
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(long position) throws IllegalStateException {
        if (null != mediaPlayer) {
            // The platform seekTo takes an int, so the cast narrows the long position.
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getDuration();
    }

    @Override
    public void reset() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (null != mediaPlayer) {
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSurface(Surface surface) {
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (null != mediaPlayer) {
            mediaPlayer.setDataSource(path);
        }
    }

    @Override
    public int selectTrack(int whichTrack) {
        // Codes the running platform does not report, or that have no counterpart, become 0.
        int returnVal = 1;

        switch (whichTrack) {
            case -1010:
                // -1010, -1007, -1004, -110 and 3 are kept only from API 17 (JELLY_BEAN_MR1)
                // onward; on API 16, for example, -1004 returns 0.
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? -1010 : 0;
                break;
            case -1007:
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? -1007 : 0;
                break;
            case -1004:
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? -1004 : 0;
                break;
            case -110:
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? -110 : 0;
                break;
            // 1 and 10000 keep the starting value of 1.
            case 1:
            case 10000:
                break;
            case 2:
                // 2, 703, 900, 10001, 10002 and 10100 always return 0 here, while the ijk adapter
                // keeps their values.
                returnVal = 0;
                break;
            case 3:
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 3 : 0;
                break;
            case 100:
                returnVal = 100;
                break;
            case 200:
                returnVal = 200;
                break;
            case 700:
                returnVal = 700;
                break;
            case 701:
                returnVal = 701;
                break;
            case 702:
                returnVal = 702;
                break;
            case 703:
                returnVal = 0;
                break;
            case 800:
                returnVal = 800;
                break;
            case 801:
                returnVal = 801;
                break;
            case 802:
                returnVal = 802;
                break;
            case 900:
                returnVal = 0;
                break;
            case 901:
                // 901 and 902 need API 19 (KITKAT) or later, so 901 on API 18 returns 0.
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 901 : 0;
                break;
            case 902:
                returnVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 902 : 0;
                break;
            case 10001:
                returnVal = 0;
                break;
            case 10002:
                returnVal = 0;
                break;
            case 10100:
                returnVal = 0;
                break;
            default:
                returnVal = 0;
                break;
        }

        return returnVal;
    }
}
