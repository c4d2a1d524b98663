package com.evrovan.toptennews.video.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoPageController;
import com.evrovan.toptennews.video.view.VideoPlayerListener;
import com.evrovan.toptennews.video.view.VideoView;
import com.evrovan.toptennews.video.view.VideoViewListener;

/**
 * Binds the player layout and toggles its controls, error panels, loading spinner and seek
 * overlays. attachView must run before any other method, since every view field is null until
 * then.
 */
public class VideoPlayerView implements StatusBarOwner, VideoView {

    private static final String TAG = VideoPlayerView.class.getSimpleName();
    /**
     * Delay in milliseconds before visible controls hide on their own.
     */
    private final int controlsTimeoutMillis = 3000;
    private boolean controlsVisible;
    private boolean dragging;
    private boolean seekTracking = false;

    private View headerView;
    private View headerBackground;
    private StateImageButton backButton;
    private TextView titleText;

    private View centerSeekView;
    private ImageView centerBackgroundImage;
    private ProgressBar centerProgressBar;
    private ImageView centerBackwardIcon;
    private ImageView centerForwardIcon;
    private TextView centerSeekText;

    private ImageButton playPauseButton;

    private View playAgainShareView;

    private View playAgainView;
    private View shareView;

    private View loadingView;
    private Animation loadingAnimation;

    private View bottomBar;
    private SeekBar seekBar;
    private TextView currentPosText;
    private TextView durationText;
    private ImageView modeChangeButton;

    private SeekBar miniSeekBar;

    private View errorCover;
    private View networkErrorView;
    private View networkMobileView;
    private TextView errorInfoTimeText;
    private View mediaErrorView;

    private SimpleDraweeView thumbView;

    private ImageView silentSignIcon;
    private View voiceHighlightView;

    private boolean backHidden;
    private boolean backEnabled = true;
    private boolean titleEnabled = true;

    private VideoView.PlayState playState;
    private VideoView.ScreenMode screenMode;

    private View rootView;

    private VideoPlayer player;

    public VideoPlayerView(VideoPageController view, VideoPlayer player) {
        this.player = player;
    }

    @Override
    public Context getContext() {
        // Valid only after attachView.
        return rootView.getContext();
    }

    @Override
    public void attachView(View view) {
        rootView = view;
        headerView = view.findViewById(R.id.player_header);
        backButton = (StateImageButton) headerView.findViewById(R.id.back_btn);
        titleText = (TextView) headerView.findViewById(R.id.top_title_text);
        if (titleText instanceof FontConfigListener) {
            ((FontConfigListener) titleText).getAndSizeFontSize();
        }
        headerBackground = headerView.findViewById(R.id.video_top_bg);

        centerSeekView = view.findViewById(R.id.center_seek_progress);
        centerBackwardIcon = (ImageView) centerSeekView.findViewById(R.id.center_progress_backward);
        centerForwardIcon = (ImageView) centerSeekView.findViewById(R.id.center_progress_forward);
        centerSeekText = (TextView) centerSeekView.findViewById(R.id.center_seek_to);

        playPauseButton = (ImageButton) view.findViewById(R.id.play_pause_btn);

        playAgainShareView = view.findViewById(R.id.play_again_share);
        playAgainView = view.findViewById(R.id.play_again);
        shareView = view.findViewById(R.id.play_share);

        loadingView = view.findViewById(R.id.loading_image);

        bottomBar = view.findViewById(R.id.player_bottom);
        seekBar = (SeekBar) bottomBar.findViewById(R.id.seek_progress);
        currentPosText = (TextView) bottomBar.findViewById(R.id.current_pos);
        durationText = (TextView) bottomBar.findViewById(R.id.bottom_duration);
        modeChangeButton = (ImageView) bottomBar.findViewById(R.id.mode_change_btn);

        miniSeekBar = (SeekBar) view.findViewById(R.id.seek_progress_mini);

        errorCover = view.findViewById(R.id.error_cover);
        networkErrorView = errorCover.findViewById(R.id.network_error);
        networkMobileView = errorCover.findViewById(R.id.network_mobile);
        mediaErrorView = errorCover.findViewById(R.id.midea_error);
        errorInfoTimeText =
                (TextView) networkMobileView.findViewById(R.id.video_error_info_time);

        silentSignIcon = (ImageView) view.findViewById(R.id.silent_sign);
        thumbView = (SimpleDraweeView) view.findViewById(R.id.video_thumb);

        loadingAnimation =
                AnimationUtils.loadAnimation(view.getContext(), R.anim.videoplayer_loading_anim);

        voiceHighlightView = view.findViewById(R.id.voice_highlite);
        centerBackgroundImage = (ImageView) view.findViewById(R.id.image_center_bg);
        centerProgressBar = (ProgressBar) view.findViewById(R.id.progress_center);

        // Brings bars, texts and state fields to their defaults once the views exist.
        reset();
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        playAgainShareView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoop(boolean loop) {
        headerBackground.setVisibility(loop ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isControlsVisible() {
        // Reports the play-again/share panel, not controlsVisible.
        return playAgainShareView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void applyStatusBar() {

    }

    @Override
    public void onStatusBarChanged() {
        if (titleText instanceof FontConfigListener) {
            ((FontConfigListener) titleText).getAndSizeFontSize();
        }
    }

    @Override
    public void setAutoPlay(boolean enable) {
        Logger2.debug(TAG, "showPlayButton : " + (enable ? "show" : "hide"));

        if (!enable) {
            // INVISIBLE keeps the button's layout space.
            playPauseButton.setVisibility(View.INVISIBLE);
        } else {
            int resId = -1;
            // Play shows the play icon; Pause and any other state show the pause icon.
            switch (playState) {
                case Play:
                    resId = R.drawable.btn_videoplayer_play;
                    break;
                case Pause:
                    resId = R.drawable.btn_videoplayer_pause;
                    break;
                default:
                    resId = R.drawable.btn_videoplayer_pause;
                    break;
            }
            if (resId > 0) {
                playPauseButton.setBackgroundResource(resId);
            }
            playPauseButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setShowCover(boolean show) {
        // The title appears only when the control flags allow it and it is requested.
        titleText.setVisibility((titleEnabled && show) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setRepeatable(boolean enable) {
        if (enable) {
            thumbView.setVisibility(View.VISIBLE);
        } else {
            thumbView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAdMode(boolean enable) {
        // When enabled, the back button appears only if backEnabled. Otherwise it stays visible
        // unless bit 4 of the control flags was clear.
        if (enable) {
            backButton.setVisibility((enable && backEnabled) ? View.VISIBLE : View.GONE);
        } else {
            backButton.setVisibility(backHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setBottomBarVisible(boolean show) {
        Logger2.debug(TAG, "showBottomBar : " + (show ? "show" : "hide"));
        if (show) {
            int resId = -1;
            // Expand and Contract pick different mode icons; any other mode keeps the current
            // icon.
            switch (screenMode) {
                case Expand:
                    resId = R.drawable.btn_portraitplayer_change;
                    break;
                case Contract:
                    resId = R.drawable.land_return;
                    break;
                default:
                    break;
            }
            if (resId > 0) {
                modeChangeButton.setImageResource(resId);
            }
        }
        applyBottomBarVisible(show);
    }

    private void applyBottomBarVisible(boolean show) {
        // The full bottom bar and the mini seek bar are never visible together.
        if (show) {
            miniSeekBar.setVisibility(View.INVISIBLE);

            bottomBar.setVisibility(View.VISIBLE);
            // Re-enabled here because endSeekTracking disables it.
            seekBar.setEnabled(true);
        } else {
            bottomBar.setVisibility(View.INVISIBLE);
            // Hiding the bar ends any drag in progress, so the seek overlay does not stay open.
            endSeekTracking();
            miniSeekBar.setVisibility(View.VISIBLE);
        }
    }

    private void endSeekTracking() {
        // Runs once per drag; later calls do nothing.
        if (seekTracking) {
            seekBar.setEnabled(false);

            if (seekBar.getParent() != null) {
                // Lets parents intercept touches again after the drag held them off.
                seekBar.getParent().requestDisallowInterceptTouchEvent(false);
            }

            seekTracking = false;
            resetCover();
        }
    }

    @Override
    public void setNetworkAware(boolean enable) {
        miniSeekBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isPlayingAd() {
        // Reports the error cover.
        return errorCover.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showError(boolean show, VideoView.ErrorType errorType) {
        Logger2.debug(TAG, String.format("ShowErrorUI : %s", (show ? "show" : "hide")));

        if (show) {
            // An error hides the play button and the loading spinner. It shows the back button if
            // enabled.
            setAutoPlay(false);
            setMobileAllowed(false);
            setAdMode(true);
            // Exactly one panel is shown, and DataInvalid shares the network error panel. Any
            // other type leaves the panels as they were.
            switch (errorType) {
                case DataInvalid:
                case NetworkError:
                    networkErrorView.setVisibility(View.VISIBLE);
                    networkMobileView.setVisibility(View.GONE);
                    mediaErrorView.setVisibility(View.GONE);
                    break;
                case NetworkMobile:
                    networkErrorView.setVisibility(View.GONE);
                    networkMobileView.setVisibility(View.VISIBLE);
                    mediaErrorView.setVisibility(View.GONE);
                    errorInfoTimeText.setText("视频播放时长" + getDurationText());
                    break;
                case MediaError:
                    networkErrorView.setVisibility(View.GONE);
                    networkMobileView.setVisibility(View.GONE);
                    mediaErrorView.setVisibility(View.VISIBLE);
                    break;
            }
            errorCover.setVisibility(View.VISIBLE);
        } else {
            errorCover.setVisibility(View.GONE);
        }
        // The cover is laid out again on a later message-loop pass, after the visibility change.
        handler.post(layoutRunnable);
    }

    private String getDurationText() {
        // Falls back to "00:00" without a player. A zero duration uses the time stored on the
        // current video, and any exception while reading it keeps "00:00".
        String res = "00:00";
        if (player == null) {
            return res;
        } else {
            int duration = player.getDuration();
            if (duration == 0) {
                try {
                    res = player.getCurrentVideo().getPlaybackStatus().getTime();
                } catch (Exception ignore) {
                }
            } else {
                res = ScreenUtils.formatDuration(duration);
            }
        }
        return res;
    }

    public boolean isLoadingVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setMobileAllowed(boolean enable) {
        if (enable) {
            setAutoPlay(false);
            // Visible means already animating; restarting would jump the spinner back to its
            // start.
            if (!isLoadingVisible()) {
                // cancel and reset rewind the animation before it starts again.
                loadingAnimation.cancel();
                loadingAnimation.reset();
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
            }
        } else {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        centerSeekView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateCenterIcons(int icon) {
        // Positive highlights forward, negative highlights backward; zero leaves both icons as
        // they are.
        if (icon > 0) {
            centerForwardIcon.setImageResource(R.drawable.play_icon_forward_present);
            centerBackwardIcon.setImageResource(R.drawable.play_icon_reverse_normal);
        } else if (icon < 0) {
            centerForwardIcon.setImageResource(R.drawable.play_icon_forward_normal);
            centerBackwardIcon.setImageResource(R.drawable.play_icon_reverse_pressed);
        }
    }

    @Override
    public void setTitle(String title) {
        // Cleared first so an empty title leaves no previous image. The title is loaded as an
        // image URI.
        thumbView.setImageURI((String) null);
        if (!TextUtils.isEmpty(title)) {
            thumbView.setImageURI(Uri.parse(title));
        }
    }

    @Override
    public void setSubtitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            titleText.setText(subTitle);
        } else {
            titleText.setText("");
        }
    }

    @Override
    public void setTopPadding(int progress) {
        // Negative values are ignored; both bars get the same secondary progress.
        if (progress >= 0) {
            seekBar.setSecondaryProgress(progress);
            miniSeekBar.setSecondaryProgress(progress);
        }
    }

    @Override
    public void setBottomPadding(int progress) {
        // Negative values are ignored; both time texts share one formatted value.
        if (progress >= 0) {
            seekBar.setProgress(progress);
            miniSeekBar.setProgress(progress);

            String timeStr = ScreenUtils.formatDuration(progress);
            currentPosText.setText(timeStr);
            centerSeekText.setText(timeStr);
        }
    }

    @Override
    public void setLeftMargin(int duration) {
        // Sets the max of both bars, so progress values must use the same units as this duration.
        String durationStr = ScreenUtils.formatDuration(duration);
        durationText.setText(durationStr);
        miniSeekBar.setMax(duration);
        seekBar.setMax(duration);
    }

    @Override
    public void setPlayState(VideoView.PlayState playState) {
        // The icon is refreshed only if the button is already visible, so a state change never
        // reveals a hidden button.
        if (playState != this.playState) {
            this.playState = playState;
            if (playPauseButton.getVisibility() == View.VISIBLE) {
                setAutoPlay(true);
            }
        }
    }

    @Override
    public void setScreenMode(VideoView.ScreenMode screenMode) {
        // Likewise, the mode icon is refreshed only while the bottom bar is visible.
        if (screenMode != this.screenMode) {
            this.screenMode = screenMode;
            if (bottomBar.getVisibility() == View.VISIBLE) {
                setBottomBarVisible(true);
            }
        }
    }

    private VideoViewListener shareListener;

    @Override
    public void addViewListener(VideoViewListener shareListener) {
        // Only one listener is kept. The click reads the field when it fires, so a later call
        // replaces it.
        this.shareListener = shareListener;
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerView.this.shareListener.onVideoBound(player.getCurrentVideo());
            }
        });
    }

    @Override
    public void addFullScreenListener(final VideoPlayerListener playerListener) {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerListener.onAdShow();
            }
        });

        playAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerListener.onAdHide();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerListener.onLoadingStart();
            }
        });

        mediaErrorView.findViewById(R.id.media_error_btn).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                playerListener.onControlsHide();
            }
        });

        networkErrorView.findViewById(R.id.network_error_btn)
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        playerListener.onControlsHide();
                    }
                });

        networkMobileView.findViewById(R.id.network_mobile_btn)
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        playerListener.onControlsShow();
                    }
                });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Progress at the last reported step, so each change reports only the difference.
            // Going from 1000 to 1500 sends +500, then going to 1200 sends -300.
            private int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by code, such as setBottomPadding, and changes outside a drag are
                // not reported.
                if (fromUser && seekTracking) {
                    int delta = progress - lastProgress;
                    playerListener.seekBy(delta);
                    lastProgress += delta;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A repeated start during a drag keeps the first baseline.
                if (!seekTracking) {
                    seekTracking = true;
                    playerListener.beginSeek();
                    if (seekBar != null) {
                        lastProgress = seekBar.getProgress();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekTracking) {
                    // Cleared before endSeek, so a later onProgressChanged is not reported.
                    seekTracking = false;
                    int target = seekBar.getProgress();
                    playerListener.endSeek(target);
                }
            }
        });

        modeChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerListener.onLoadingEnd();
            }
        });

    }

    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // During a drag the hide is put off another 3000 ms instead of hiding the controls.
            if (!seekTracking) {
                showCover();
            } else {
                handler.postDelayed(hideControlsRunnable, controlsTimeoutMillis);
            }
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            // attachView may not have run when this fires.
            if (errorCover != null) {
                errorCover.requestLayout();
            }
        }
    };

    /**
     * new Handler() binds to the looper of the constructing thread, so this view must be built on
     * a thread with a looper.
     */
    protected Handler handler = new Handler();

    @Override
    public void reset() {
        setLeftMargin(0);
        updateCenterIcons(0);
        setTopPadding(0);
        setBottomPadding(0);
        playState = VideoView.PlayState.Play;
        screenMode = VideoView.ScreenMode.Expand;
        controlsVisible = false;

        dragging = false;
        seekTracking = false;
    }

    @Override
    public void setMuted(boolean enable) {
        // Toggles the controls: visible ones hide, and hidden ones are shown with the play button
        // kept hidden while loading.
        if (controlsVisible) {
            showCover();
        } else {
            exitFullScreen();

            if (isLoadingVisible()) {
                setAutoPlay(false);
            }
            // Only with enable true are freshly shown controls hidden again after the timeout.
            if (enable) {
                handler.postDelayed(hideControlsRunnable, controlsTimeoutMillis);
            }
        }
    }

    @Override
    public void enterFullScreen() {
        // Restarts the auto-hide only while controls are visible.
        if (controlsVisible) {
            handler.postDelayed(hideControlsRunnable, controlsTimeoutMillis);
        }
    }

    @Override
    public void exitFullScreen() {
        setAdMode(true);
        setShowCover(true);
        setAutoPlay(true);
        setBottomBarVisible(true);
        setLoop(true);

        headerView.requestLayout();

        controlsVisible = true;
        // Cancels any pending auto-hide, so controls shown now are not hidden by an earlier post.
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public boolean isBuffering() {
        return controlsVisible;
    }

    @Override
    public void showCover() {
        setAdMode(false);
        setShowCover(false);
        setAutoPlay(false);
        setBottomBarVisible(false);
        setLoop(false);

        controlsVisible = false;
        // A pending auto-hide is dropped since the controls are already hidden.
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void hideCover() {
        Logger2.debug(TAG, "begin DragProgress");
        // dragging is what isLocked reports.
        dragging = true;

        // Shows the center seek overlay and hides the play button and spinner while dragging.
        setTouchEnabled(true);
        setAutoPlay(false);
        setMobileAllowed(false);
    }

    @Override
    public void resetCover() {
        Logger2.debug(TAG, "end DragProgress");
        dragging = false;

        setTouchEnabled(false);
    }

    @Override
    public boolean isLocked() {
        return dragging;
    }

    // bit 1: title shown, bit 2: back button shown, bit 4: back button kept when controls hide
    @Override
    public void setDisplayMode(int res) {
        // Example: 3 shows the title and back button; bit 4 clear sets backHidden, so the back
        // button hides with the controls.
        titleEnabled = (res & 1) != 0;
        setShowCover(titleEnabled);
        backEnabled = (res & 2) != 0;
        setAdMode(backEnabled);
        backHidden = (res & 4) == 0;
    }

    @Override
    public void setLocked(boolean locked) {
        // Shows the highlight behind the volume or brightness overlay.
        voiceHighlightView.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAspectRatio(float percent) {
        // percent is a fraction of the bar: max 100 and 0.42 give 42. ProgressBar clamps values
        // past its max.
        centerProgressBar.setProgress((int) (centerProgressBar.getMax() * percent));
    }

    @Override
    public void setCornerRadius(int res) {
        // res is a drawable id for the center background image.
        centerBackgroundImage.setImageResource(res);
    }

    @Override
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = playPauseButton.getLayoutParams();
        // Views without layout params are left unchanged.
        if (params != null) {
            params.width = width;
            params.height = height;
        }

        params = loadingView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
    }
}
