/*
 * Turns gestures and button taps from the video view into player calls and overlay updates. Volume
 * and brightness each run as show, adjust, hide sequences that lock the overlay on and fill its
 * center progress bar. A seek runs as beginSeek, any number of seekBy calls, then endSeek, summing
 * into seekPosition. The play, replay, retry and mobile-network buttons all end in onAdShow, which
 * picks play, pause or reload from the player state.
 */
package com.evrovan.toptennews.video.impl;

import android.app.Activity;
import android.view.WindowManager;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.base.brightness.BrightnessUtil;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.video.impl.audio.AudioVolumeController;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.PlayerStateListener;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoPageController;
import com.evrovan.toptennews.video.view.VideoPlayerListener;

public class PlayerPresenter implements VideoPlayerListener {

    private final VideoPageController view;
    private final VideoPlayer player;

    private int seekPosition;
    /**
     * Fraction of full screen brightness, kept between 0.01 and 1, or -3 meaning it has not yet
     * been read from the system.
     */
    private float brightness = -3;

    public PlayerPresenter(VideoPageController view, VideoPlayer player) {
        this.view = view;
        this.player = player;
    }

    @Override
    public void adjustVolume(float incvolume) {
        view.getVideoView().setLocked(true);

        AudioVolumeController audioVolumeController =
                AudioVolumeController.getInstance(SeNewsApplication.getAppContext());
        int curVolume = audioVolumeController.getVolume();
        int maxVolume = audioVolumeController.getMaxVolume();

        // The fraction is truncated: current 5 plus 0.7 stays 5, while plus 3 gives 8, and with a
        // maximum of 15 the bar fills to 8/15, about 0.53.
        int newVolume = (int) (curVolume + incvolume);
        if (newVolume <= maxVolume) {
            audioVolumeController.setVolume(newVolume, false);
            float progress = newVolume * 1.0f / maxVolume;
            view.getVideoView().setAspectRatio(progress);
        } else {
            view.getVideoView().setAspectRatio(1);
        }
        // The muted background is used once the requested level is zero or below.
        view.getVideoView().setCornerRadius(newVolume > 0 ?
                R.drawable.video_volume_bg :
                R.drawable.video_volume_mute_bg);
        view.getVideoView().showCover();
    }

    @Override
    public void hideVolumeOverlay() {
        view.getVideoView().setLocked(false);
    }

    @Override
    public void beginSeek() {
        view.getVideoView().hideCover();
        // Seeking starts from the value getBufferedPercent reports, and seekBy moves it from
        // there.
        seekPosition = player.getBufferedPercent();
    }

    @Override
    public void seekBy(int increment) {
        seekPosition += increment;
        // Only the upper end is clamped: at 10000 plus 5000 with a duration of 12000, the target
        // becomes 12000.
        if (seekPosition > player.getDuration()) {
            seekPosition = player.getDuration();
        }
        view.getVideoView().setBottomPadding(seekPosition);
    }

    @Override
    public void endSeek(int endPosition) {
        view.getVideoView().resetCover();
        // The accumulated target is used; endPosition is not read.
        player.seekTo(seekPosition);
    }

    @Override
    public boolean refreshPlayState() {
        if (player.getPlayerState() != PlayerStateListener.PlayerState.Preparing) {
            // Outside Preparing this toggles the controls overlay. Passing true unless paused lets
            // the overlay hide itself after its timeout during playback but stay up while paused.
            view.getVideoView().setMuted(player.getPlayerState() != PlayerStateListener.PlayerState.Paused);
        }
        return false;
    }

    @Override
    public void onAdShow() {
        if (view == null || view.isDetached()) {
            return;
        }
        // Started pauses, and Stopped, Prepared or Paused resume. A completed video restarts, and
        // an error resets the player before reloading the current video. Any other state just
        // reloads it.
        switch (player.getPlayerState()) {
            case Stopped:
            case Prepared:
            case Paused:
                player.canPlayWith(VideoPlayer.PlayTrigger.UserStartAfterPause);
                break;
            case PlayComplete:
                player.canPlayWith(VideoPlayer.PlayTrigger.UserStartAfterComplete);
                break;
            case Error:
                player.reset();
                VideoMetadata metadata = player.getCurrentVideo();
                if (metadata != null)
                    player.loadVideo(metadata);
                break;
            case Started:
                player.canPauseFor(VideoPlayer.PauseReason.UserClickPause);
                break;
            default:
                metadata = player.getCurrentVideo();
                if (metadata != null)
                    player.loadVideo(metadata);
                break;
        }
    }

    @Override
    public void onAdHide() {
        onAdShow();
    }

    @Override
    public void onControlsShow() {
        // The mobile-network prompt's button lands here, so consent to play over mobile data is
        // stored before playback is retried.
        ItemStore.getInstance().setBoolean(ItemStore.ItemKey.PlayOnMobileNetwork, true);
        onAdShow();
    }

    @Override
    public void onControlsHide() {
        onAdShow();
    }

    @Override
    public void onLoadingStart() {
        if (view == null || view.isDetached()) {
            return;
        }
        // In full screen the back button hands control to view.onAttach; otherwise it closes the
        // page.
        if (view.isFullScreen()) {
            view.onAttach();
        } else {
            view.closeActivity();
        }
    }

    @Override
    public void onLoadingEnd() {
        if (view == null || view.isDetached()) {
            return;
        }
        view.onAttach();
    }


    @Override
    public void showBrightnessOverlay() {
        view.getVideoView().setLocked(true);
        view.getVideoView().setCornerRadius(R.drawable.video_bright_bg);
        // The system value is read once, on a 0–255 scale, so 128 becomes about 0.50. Later
        // gestures add to this cached value until resetBrightness restores the -3 marker.
        if (brightness == -3) {
            brightness = BrightnessUtil.getBrightness(view.getVideoView().getContext()) / 255f;
        }
    }

    @Override
    public void adjustBrightness(float brightness) {
        try {
            // If the context is not an Activity, the cast throws, the window is left unchanged,
            // and the overlay is still shown below.
            Activity activity = (Activity) view.getVideoView().getContext();
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            this.brightness += brightness;
            // Clamping example: 0.5 plus 0.7 gives 1, and 0.05 minus 0.2 gives 0.01. The 0.01
            // floor is written to the window, but the bar shows it as 0.
            if (this.brightness >= 1) {
                this.brightness = 1;
            } else if (this.brightness <= 0.01f) {
                this.brightness = 0.01f;
            }

            params.screenBrightness = this.brightness;
            float realBrightness = this.brightness == 0.01f ? 0 : this.brightness;
            activity.getWindow().setAttributes(params);

            view.getVideoView().setAspectRatio(realBrightness);
        } catch (Exception e) {
        }
        view.getVideoView().showCover();
    }

    @Override
    public void hideBrightnessOverlay() {
        view.getVideoView().setLocked(false);
    }

    @Override
    public void resetBrightness() {
        brightness = -3;
    }
}
