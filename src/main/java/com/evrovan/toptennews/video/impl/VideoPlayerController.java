package com.evrovan.toptennews.video.impl;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.base.rotation.RotationSetting;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.viewgroup.AspectRatioFrameLayout;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.receivers.NetworkChangedReceiver;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.LifecycleListener;
import com.evrovan.toptennews.video.view.Playable;
import com.evrovan.toptennews.video.view.VideoPageController;
import com.evrovan.toptennews.video.view.VideoPlayerListener;
import com.evrovan.toptennews.video.view.VideoSurface;
import com.evrovan.toptennews.video.view.VideoView;
import com.evrovan.toptennews.video.view.VideoViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Ties one AspectRatioFrameLayout to a player: surface view, controls, gestures, orientation
 * sensing and network events. bindPlayer must run first, because container, mHandler,
 * playerController, orientationSensor and the bus registration are all set up there.
 */
public class VideoPlayerController implements VideoPageController {
    private SurfaceContainerFrameLayout container;
    private VideoPlayer player;
    private VideoView playerController;
    private VideoPlayerListener tapHandler;
    private GestureDetector gestureDetector;
    private VideoGestureListener gestureListener;

    protected OrientationDetector orientationSensor;
    private Handler mHandler;

    private boolean fullScreen;
    private boolean controlsVisible;
    private boolean enterRequested;
    private boolean exitRequested;
    private boolean wasWifi;
    private boolean mobilePlayAllowed;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    
    private LifecycleListener callback;
    private VideoViewListener listener;
    
    private VideoSurface videoView;
    
    private AspectRatioFrameLayout container2;

    public VideoPlayerController(View view, LifecycleListener callback, VideoViewListener listener) {
        // The passed view must be an AspectRatioFrameLayout, or this cast throws.
        container2 = (AspectRatioFrameLayout)view;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // Any previous surface is dropped so the container holds a single video surface.
        // removeAllViews also removes any other children of container.
        if (videoView != null) {
            container.removeAllViews();
            videoView = null;
        }
        // The forwarder passes surface created and destroyed events to the player.
        VideoViewForwarder forwarder = new VideoViewForwarder(player);
        // TextureView needs API 14; older devices fall back to a SurfaceView-based surface.
        if (Build.VERSION.SDK_INT >= 14) {
            videoView = new TextureVideoView(container.getContext(), forwarder);
        } else {
            videoView = new VideoSurfaceView(container.getContext(), forwarder);
        }
        // These params are built but not passed to addView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        container.addView(videoView.getView());
        Logger2.debug("VideoDebug", "addVideoView");
    }

    @Override
    public void onHomePressed() {
        if (videoView != null) {
            // Only the surface view is removed; other children of container stay.
            container.removeView(videoView.getView());
            videoView = null;
        }
    }

    @Override
    public void bindPlayer(VideoPlayer player) {
        this.player = player;
        // The no-argument Handler binds to the calling thread's Looper, so bindPlayer must run on
        // a thread that has one.
        mHandler = new Handler();
        // greenrobot EventBus throws if the same object registers twice, so bindPlayer must not
        // run again before onDestroy unregisters.
        EventBus.getDefault().register(this);

        wasWifi = NetworkUtils.isNetworkConnected(SeNewsApplication.getAppContext());
        mobilePlayAllowed = NetworkUtils.isWifiConnected(SeNewsApplication.getAppContext());

        tapHandler = new PlayerPresenter(this, player);
        View view = container2.findViewById(R.id.player_controller);
        playerController = new VideoPlayerView(this, player);
        playerController.attachView(view);
        // The same StatusBarOwner is removed from SkinBinder in onDestroy.
        if (playerController instanceof StatusBarOwner) {
            SkinBinder.addListener((StatusBarOwner)playerController);
        }
        gestureListener = new VideoGestureListener(tapHandler, view);
        gestureDetector = new GestureDetector(view.getContext(), gestureListener);
        view.setOnTouchListener(new ViewTouchListener());
        container = (SurfaceContainerFrameLayout)container2.findViewById(R.id.video_wrapper);
        container.setOnTouchListener(new WrapperTouchListener(tapHandler));
        playerController.addFullScreenListener(tapHandler);
        playerController.addViewListener(listener);

        fullScreen = false;
        controlsVisible = false;

        // enterRequested and exitRequested record a toggle made through onAttach. While one is
        // pending, the sensor is not allowed to undo it until the device reaches the matching
        // orientation, which clears the flag.
        orientationSensor = new OrientationDetector(container2.getContext(), new OrientationDetector.OrientationCallback() {
            @Override
            public void onLandscape() {
                if (enterRequested) {
                    enterRequested = false;
                }
                // A pending exit blocks automatic entry until a portrait reading clears it; the
                // user's rotation setting must also allow rotation.
                if (!fullScreen && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        && RotationSetting.getInstance().isRotationEnabled() && !exitRequested) {
                    enterFullScreen(false);
                }
            }

            @Override
            public void onPortrait() {
                if (exitRequested) {
                    exitRequested = false;
                }
                // The mirror rule: a pending entry blocks automatic exit until a landscape reading
                // clears it.
                if (fullScreen && screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        && RotationSetting.getInstance().isRotationEnabled() && !enterRequested) {
                    exitFullScreen();
                }
            }
        });
    }

    //region Constrol video playback
    @Override
    public void onStart() {
        Logger2.debug("VideoDebug","VideoView onStart");
        if (player != null) {
            player.setLifecycleState(LifecycleListener.LifecycleState.start);
        }
   }

    @Override
    public void onResume() {
        Logger2.debug("VideoDebug","VideoView onResume");
        if (player != null) {
            player.setLifecycleState(LifecycleListener.LifecycleState.resume);
            player.pauseInternal();
        }
    }

    @Override
    public void onStop() {
        Logger2.debug("VideoDebug","VideoView onStop");
        if (player != null) {
            player.setLifecycleState(LifecycleListener.LifecycleState.stop);
        }
    }

    @Override
    public void onPause() {
        Logger2.debug("VideoDebug","VideoView onPause");
        if (player != null) {
            player.setLifecycleState(LifecycleListener.LifecycleState.pause);
            player.canPauseFor(VideoPlayer.PauseReason.PageClose);
        }
    }
//endregion

    @Override
    public void onDestroy() {
        // Order matters. Controls are hidden first, which also cancels hideControlsTask. Then
        // queued runnables are dropped and the bus is unregistered, so neither a delayed hide nor
        // a network event reaches the player after release.
        setControlsVisible(false);
        if (playerController instanceof StatusBarOwner) {
            SkinBinder.removeListener((StatusBarOwner)playerController);
        }
        mHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        player.setLifecycleState(LifecycleListener.LifecycleState.destroyed);
        player.release();
    }

    @Override
    public void onResize(int width, int height) {
        container.setVideoSize(width, height);
    }

    @Override
    public VideoSurface getSurfaceController() {
        return videoView;
    }

    @Override
    public VideoView getVideoView() {
        return playerController;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        container2.setVisibility(fullScreen ? View.VISIBLE : View.INVISIBLE);
        if (!fullScreen) {
            container.setVideoSize(0, 0);
        }
    }

    private boolean hasVideoSize() {
        // A zero width or height means the player has not reported a size yet; full-screen entry
        // is refused until it does.
        return player != null && player.getVideoWidth() != 0 && player.getVideoHeight() != 0;
    }

    @Override
    public void onAttach() {
        // The pending-request flag is set before the call, so the orientation sensor does not
        // reverse this toggle.
        if (!isDetached()) {
            if (fullScreen) {
                exitRequested = true;
                exitFullScreen();
            } else if (hasVideoSize()) {
                enterRequested = true;
                enterFullScreen(true);
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isDetached() {
        // This reads the controlsVisible flag. It is true from an enter or exit until
        // setControlsVisible(false) runs, and while it is true, touches are consumed and the enter
        // and exit paths return early.
        return controlsVisible;
    }

    @Override
    public void onDetach() {
        // The flag is cleared after 300 ms instead of at once. onDestroy removes this runnable if
        // it is still pending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setControlsVisible(false);
            }
        }, 300);
    }

    private void setControlsVisible(boolean visible) {
        // Nothing happens when the value is unchanged, so callback.onPause fires once per
        // true-to-false change.
        if (controlsVisible != visible) {
            controlsVisible = visible;
            if (!controlsVisible) {
                callback.onPause();
                mHandler.removeCallbacks(hideControlsTask);
            }
        }
    }

    @Override
    public void closeActivity() {
        callback.onStop();
    }

    @Override
    public void setPortrait(boolean onLocationChange) {
        callback.setFloating(onLocationChange);
    }

    @Override
    public void setLandscape(boolean onLocationChange) {
        if (onLocationChange) {
            orientationSensor.enableIfSupported();
        } else {
            // Pending requests are cleared with the sensor off, so stale flags cannot block
            // automatic switching after it is enabled again.
            orientationSensor.disableOrientation(false);
            exitRequested = false;
            enterRequested = false;
        }
    }

    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    private void exitFullScreen() {
        if (isDetached()) {
            return;
        }

        setControlsVisible(true);
        // restoreMute is true only if the orientation was already portrait before this exit.
        boolean restoreMute = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Ends any gesture in progress and resets the brightness that gestures may have changed.
        gestureListener.endGesture();
        tapHandler.resetBrightness();
        callback.setMuteOnBackground(restoreMute);

        Logger2.debug("VideoDebug","exitfullscreen");
    }

    private class WrapperTouchListener implements View.OnTouchListener {
        private Playable gestureHandler;

        public WrapperTouchListener(Playable gestureHandler) {
            this.gestureHandler = gestureHandler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isDetached()) {
                // Consuming the event keeps views below from reacting while the flag is set.
                return true;
            }
            if (!canHandleTouch()) {
                return false;
            }
            // Only down events are considered. They are consumed only in full screen, so in list
            // mode the touch passes on to the list.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                gestureHandler.refreshPlayState();
                return isFullScreen();
            }
            return false;
        }

        private boolean canHandleTouch() {
            return !playerController.isControlsVisible() && !playerController.isPlayingAd() && !isDetached();
        }
    }

    private class ViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isDetached()) {
                return true;
            }
            if (gestureDetector == null) {
                return false;
            } else if (isFullScreenTouch(event)) {
                gestureDetector.onTouchEvent(event);
                // The gesture is ended explicitly on UP or CANCEL, so a drag cannot stay active
                // after the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    gestureListener.endGesture();
                }
                return true;
            } else {
                return false;
            }
        }

        private boolean isFullScreenTouch(MotionEvent event) {
            if (isFullScreen()) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onWindowBlur() {
        // Restores the inline layout: small play button, Expand mode, unlocked and touch disabled.
        container2.setFullScreenMode(false);
        playerController.setSize(playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_small_width), playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_small_height));
        playerController.setScreenMode(VideoView.ScreenMode.Expand);

        container2.requestLayout();
        getVideoView().setLocked(false);
        getVideoView().setTouchEnabled(false);
        fullScreen = false;
    }

    @Override
    public void onWindowFocus() {
        container2.setFullScreenMode(true);
        playerController.setSize(playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_large_width), playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_large_height));

        // Only the params are changed here; the new size takes effect in the next layout pass.
        ViewGroup.LayoutParams layoutParams = container2.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container2.requestLayout();

        playerController.setScreenMode(VideoView.ScreenMode.Contract);
        fullScreen = true;

        // Runs after requestLayout but before the layout pass. The start frame is therefore read
        // from the old, inline position, and the animation runs once the new layout is ready.
        prepareFullScreenAnimation();
    }

    /**
     * Same layout as onWindowFocus, but with no enter animation.
     */
    @Override
    public void onRelease() {
        container2.setFullScreenMode(true);
        playerController.setSize(playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_large_width), playerController.getContext().getResources().getDimensionPixelSize(R.dimen.video_play_btn_large_height));

        ViewGroup.LayoutParams layoutParams = container2.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container2.requestLayout();

        playerController.setScreenMode(VideoView.ScreenMode.Contract);
        fullScreen = true;
    }

    private void enterFullScreen(boolean onOrientationChange) {
        if (isDetached() || !hasVideoSize()) {
            return;
        }
        boolean portraitVideo = isPortraitVideo();
        // With onOrientationChange set, a portrait or square video stays portrait. Any other case
        // switches to sensor landscape.
        if (portraitVideo && onOrientationChange) {
            setControlsVisible(true);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            callback.onResume();
        } else {
            setControlsVisible(true);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            callback.onStart();

            Logger2.debug("VideoDebug","enterfullscreen");
        }
    }

    private void prepareFullScreenAnimation() {
        // this.videoView must be non-null here, or getView throws.
        final View videoView = this.videoView.getView();
        if (videoView != null) {
            final int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            final int width = videoView.getWidth();
            final int height = videoView.getHeight();
            // An unmeasured view gives no start frame to animate from, so the animation is
            // skipped.
            if (width == 0 || height == 0) {
                return;
            }
            container2.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the animation plays once per entry, on
                    // the first frame after the new layout.
                    container2.getViewTreeObserver().removeOnPreDrawListener(this);
                    playEnterAnimation(location[0], location[1], width, height);
                    Logger2.debug("VideoDebug","toPortraitFullscreen width is " + container2.getWidth() + " height is " + container2.getHeight());
                    return true;
                }
            });
        }
    }

    private void playEnterAnimation(int startLeft, int startTop, int startWidth, int startHeight) {
        final View videoView = this.videoView.getView();
        if (videoView == null || container2 == null) {
            return;
        }
        int videoWidth = videoView.getWidth();
        int videoHeight = videoView.getHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int[] curLocation = new int[2];
        videoView.getLocationOnScreen(curLocation);
        float videoCenterX = videoWidth / 2.0f;
        float videoCenterY = videoHeight / 2.0f;
        float startCenterX = startWidth / 2.0f;
        float startCenterY = startHeight / 2.0f;

        float curVideoCenterX = curLocation[0] + videoCenterX;
        float curVideoCenterY = curLocation[1] + videoCenterY;
        float startVideoCenterX = startLeft + startCenterX;
        float startVideoCenterY = startTop + startCenterY;

        // Start scale relative to the new size. For example, 360x202 inline to 1080x607 full gives
        // about 0.333 on both axes, animated back to 1.
        float scaleW = (startWidth * 1.0f) / videoWidth;
        float scaleH = (startHeight * 1.0f) / videoHeight;
        // targetTx holds the Y offset and targetTy the X offset; each is passed to the animator of
        // the same axis below.
        float targetTx = startVideoCenterY - curVideoCenterY;
        float targetTy = startVideoCenterX - curVideoCenterX;

        int playerBgColor = Color.BLACK;
        // A background that is not a ColorDrawable throws, and the colour stays black.
        try {
            playerBgColor = ((ColorDrawable) container2.getBackground()).getColor();
        } catch (Exception e) {
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // All properties animate together for 200 ms. The background fades from 0 (fully
        // transparent) to the player colour.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(videoView, "scaleX", scaleW, 1f),
                ObjectAnimator.ofFloat(videoView, "scaleY", scaleH, 1f),
                ObjectAnimator.ofFloat(videoView, "translationY", targetTx, 0),
                ObjectAnimator.ofFloat(videoView, "translationX", targetTy, 0),
                ObjectAnimator.ofObject(container2, "backgroundColor", new ArgbEvaluator(), 0, playerBgColor)
        );
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    private boolean isPortraitVideo() {
        // A square video counts as portrait.
        return player.getVideoWidth() <= player.getVideoHeight();
    }

    //region wifi
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkChangedReceiver.NetworkState state) {
        Logger2.debug("VideoDebug",String.format("Network type changed: %d", state.networkType));
        if (player == null) {
            return;
        }
        player.getPlayerState();
        // Each branch flips the flag it tests, so repeated events of the same kind do not repeat
        // its effects.
        if (!state.connected && wasWifi) {
            // Network lost: reset both network flags.
            wasWifi = false;
            mobilePlayAllowed = false;
        }
        else if (state.networkType == ConnectivityManager.TYPE_WIFI && !mobilePlayAllowed) {
            // Moving to Wi-Fi clears the stored choice to play on mobile networks.
            ItemStore.getInstance().setBoolean(ItemStore.ItemKey.PlayOnMobileNetwork, false);
            mobilePlayAllowed = true;
            wasWifi = true;
        }
        else if (state.networkType == ConnectivityManager.TYPE_MOBILE && (mobilePlayAllowed || !wasWifi)) {
            wasWifi = true;
            mobilePlayAllowed = false;
            // On mobile, playback resumes only when the stored PlayOnMobileNetwork choice is
            // false.
            if (!ItemStore.getInstance().getBoolean(ItemStore.ItemKey.PlayOnMobileNetwork)) {
                player.resumeInternal();
            }
        }
    }

    //endregin
}
