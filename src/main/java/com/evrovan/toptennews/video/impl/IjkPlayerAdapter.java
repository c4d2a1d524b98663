/*
 * Implements PlayerEngine on top of an IjkMediaPlayer: it owns one player, forwards playback
 * commands to it and passes each player callback on to the VideoPlayer controller.
 * setEventListener has to run first, because it creates the player and registers this object for
 * all seven callbacks. Before that call, and after releaseResources, each command does nothing and
 * both getters return 0. Every callback except onPrepared first checks that the player still
 * exists. selectTrack does not touch the player; it maps an integer code to the code this engine
 * reports.
 */
package com.evrovan.toptennews.video.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evrovan.toptennews.video.player.PlayerEngine;
import com.evrovan.toptennews.video.player.VideoPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerAdapter
        implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener, PlayerEngine {

    /**
     * Receives every callback; set by setEventListener and cleared by releaseResources.
     */
    private VideoPlayer controller;
    /**
     * Null before setEventListener and after releaseResources; each command and callback except
     * onPrepared is guarded against that.
     */
    private IjkMediaPlayer ijkPlayer;


    @Override
    public void setEventListener(VideoPlayer player) {

        this.controller = player;
        // A new player is created on each call, and this adapter becomes its listener for seek,
        // prepare, size, buffering, completion, info and error events.
        ijkPlayer = new IjkMediaPlayer();
        ijkPlayer.setOnSeekCompleteListener(this);
        ijkPlayer.setOnPreparedListener(this);
        ijkPlayer.setOnVideoSizeChangedListener(this);
        ijkPlayer.setOnBufferingUpdateListener(this);
        ijkPlayer.setOnCompletionListener(this);
        ijkPlayer.setOnInfoListener(this);
        ijkPlayer.setOnErrorListener(this);

        // Options are set on the fresh player before any data source: frame dropping on,
        // start-on-prepared at 0 so that playback waits for an explicit start(), a max-buffer-size
        // of 5 * 1024 * 1024 = 5,242,880, and a minimum of 3 frames.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 5 * 1024 * 1024);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 3);

    }

    @Override
    public void releaseResources() {

        if (null != ijkPlayer) {
            // Listeners are detached first, so reset and release cannot produce a callback into
            // the controller.
            ijkPlayer.setOnSeekCompleteListener(null);
            ijkPlayer.setOnPreparedListener(null);
            ijkPlayer.setOnVideoSizeChangedListener(null);
            ijkPlayer.setOnBufferingUpdateListener(null);
            ijkPlayer.setOnCompletionListener(null);
            ijkPlayer.setOnInfoListener(null);
            ijkPlayer.setOnErrorListener(null);

            // The player is reset, then released, then the field is nulled so that every later
            // call falls through its guard.
            ijkPlayer.reset();
            ijkPlayer.release();
            ijkPlayer = null;
        }

        // The controller is dropped even when no player existed.
        controller = null;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.prepareAsync();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.start();
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.stop();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.pause();
        }
    }

    @Override
    public void seekTo(long position) throws IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The player reports a long position, which the cast narrows to int.
        return ijkPlayer == null ? 0 : (int) ijkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return ijkPlayer == null ? 0 : (int) ijkPlayer.getDuration();
    }

    @Override
    public void reset() {
        if (null != ijkPlayer) {
            ijkPlayer.reset();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (null != ijkPlayer) {
            ijkPlayer.setDisplay(sh);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSurface(Surface surface) {
        if (null != ijkPlayer) {
            ijkPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (null != ijkPlayer) {
            ijkPlayer.setDataSource(path);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Finished preparation is reported to the controller as onPlayEnded; unlike the other
        // callbacks, this one does not check the player first.
        controller.onPlayEnded();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (null != ijkPlayer) {
            // Playback completion is reported through restorePlayback.
            controller.restorePlayback();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (null != ijkPlayer) {
            // The buffered percentage goes straight to controller.setVolume.
            controller.setVolume(percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (null != ijkPlayer) {
            // A finished seek is reported through clearState.
            controller.clearState();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sar_num, int sar_den) {
        if (null != ijkPlayer) {
            // The sample aspect ratio numerator and denominator are passed along with the pixel
            // size.
            controller.setViewport(width, height, sar_num, sar_den);
        }
    }


    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The return value is the handled flag for the error: false once the player has been
        // released, otherwise whatever isSeekable returns for the codes.
        return null != ijkPlayer && controller.isSeekable(what, extra);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // As for errors, info events count as handled only while the player exists and isReady
        // returns true.
        return null != ijkPlayer &&  controller.isReady(what, extra);
    }

    @Override
    public int selectTrack(int whichTrack) {

        // Known info and error codes keep their value, 10000 becomes 1, anything else 0.
        int returnVal = 1;

        // Worked cases: 701 returns 701, -110 returns -110, 1 and 10000 keep the starting value 1,
        // and 5 reaches default and returns 0.
        switch (whichTrack) {
            case -1010:
                returnVal = -1010;
                break;
            case -1007:
                returnVal = -1007;
                break;
            case -1004:
                returnVal = -1004;
                break;
            case -110:
                returnVal = -110;
                break;
            case 1:
            case 10000:
                break;
            case 2:
                returnVal = 2;
                break;
            case 3:
                returnVal = 3;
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
                returnVal = 703;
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
                returnVal = 900;
                break;
            case 901:
                returnVal = 901;
                break;
            case 902:
                returnVal = 902;
                break;
            case 10001:
                returnVal = 10001;
                break;
            case 10002:
                returnVal = 10002;
                break;
            case 10100:
                returnVal = 10100;
                break;
            default:
                returnVal = 0;
                break;
        }

        return returnVal;

    }
}
