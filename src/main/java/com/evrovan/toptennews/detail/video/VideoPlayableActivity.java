package com.evrovan.toptennews.detail.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ItemActionListener;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.viewgroup.AbsolutePosFrameLayoutWrapper;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.statusbar.FullScreenUtils;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.video.view.VideoViewListener;
import com.evrovan.toptennews.video.view.VideoHost;
import com.evrovan.toptennews.video.impl.PlayerOrientationController;
import com.evrovan.toptennews.video.impl.PlayerEvents;
import com.evrovan.toptennews.video.impl.VideoPresenter;
import com.evrovan.toptennews.video.impl.VideoPlayerController;
import com.evrovan.toptennews.video.model.VideoMetadata;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity hosting an inline video player whose wrapper is positioned over a news item by
 * margins, and which switches to full screen when the player asks. Subclasses must contain
 * R.id.list_video_wrapper and R.id.player_root.
 */
abstract public class VideoPlayableActivity extends BaseActivity implements VideoHost {
    private static final String TAG = VideoPlayableActivity.class.getSimpleName();

    protected VideoPresenter player;
    protected AbsolutePosFrameLayoutWrapper videoWrapper;
    View playerRoot;
    ViewGroup playerParent;
    PlayerOrientationController orientationHelper;
    protected boolean fullScreen;
    protected String pendingUrl;

    private String currentUrl = "";
    /**
     * Last known margins per video URL, so the wrapper can jump back to the right spot after full
     * screen or a switch of the current URL.
     */
    private Map<String, Margins> marginsByUrl = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoWrapper = (AbsolutePosFrameLayoutWrapper)findViewById(R.id.list_video_wrapper);
        fullScreen = false;
    }

    /**
     * Sets left, top and bottom margins on the wrapper. If its layout params carry no margins,
     * they are wrapped in MarginLayoutParams and set again, since changing the fields alone would
     * not reach the layout.
     */
    protected void applyMargins(int leftMargin, int topMargin, int bottomMargin) {
        ViewGroup.LayoutParams layoutParams = videoWrapper.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = leftMargin;
            ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = topMargin;
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = bottomMargin;
        } else {
            ViewGroup.MarginLayoutParams layoutParams2 = new ViewGroup.MarginLayoutParams(layoutParams);
            layoutParams2.leftMargin = leftMargin;
            layoutParams2.topMargin = topMargin;
            layoutParams2.bottomMargin = bottomMargin;
            videoWrapper.setLayoutParams(layoutParams2);
        }
        videoWrapper.requestLayout();
    }

    /**
     * Repositions the wrapper at once from any margins already stored for the new URL; an unknown
     * URL leaves it where it is.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
        restoreMargins();
    }

    /**
     * Ignored while full screen, so the player is not pulled off the full-screen position, and for
     * a null URL. The wrapper only moves when the URL is the current one and the margins are new
     * or changed; other URLs are just stored for later.
     */
    private void updateMargins(String url, int leftMargin, int topMargin, int bottomMargin) {
        if (!fullScreen && url != null) {
            Margins margins = marginsByUrl.get(url);
            boolean shouldApplyMargins = false;
            if (margins == null) {
                margins = new Margins();
                margins.leftMargin = leftMargin;
                margins.topMargin = topMargin;
                margins.bottomMargin = bottomMargin;
                marginsByUrl.put(url, margins);
                shouldApplyMargins = true;
            } else if (!margins.matches(leftMargin, topMargin, bottomMargin)) {
                margins.leftMargin = leftMargin;
                margins.topMargin = topMargin;
                margins.bottomMargin = bottomMargin;
                shouldApplyMargins = true;
            }

            if (url.equals(currentUrl) && shouldApplyMargins) {
                applyMargins(leftMargin, topMargin, bottomMargin);
            }
        }
    }

    /**
     * No-op when the current URL has no stored margins, for example right after start while it is
     * still "".
     */
    private void restoreMargins() {
        Margins margins = marginsByUrl.get(currentUrl);
        if (margins != null) {
            applyMargins(margins.leftMargin, margins.topMargin, margins.bottomMargin);
        }
    }

    /**
     * Enters full screen: zero margins fill the content area, and track position is switched off
     * so the wrapper stays put. The fullScreen flag is set last, so updateMargins keeps ignoring
     * list positions until onWindowBlur.
     */
    @Override
    public void onShowed() {
        FullScreenUtils.hideStatusBar(VideoPlayableActivity.this);
        FullScreenUtils.hideNavigationBar(VideoPlayableActivity.this);

        applyMargins(0, 0, 0);
        videoWrapper.setLayoutOverride(false);
        player.getVideoContainer().getVideoView().setDisplayMode(3);
        fullScreen = true;
    }

    /**
     * Same steps as onShowed, run again when the player window gets focus.
     */
    @Override
    public void onWindowFocus() {
        FullScreenUtils.hideStatusBar(VideoPlayableActivity.this);
        FullScreenUtils.hideNavigationBar(VideoPlayableActivity.this);

        applyMargins(0, 0, 0);
        videoWrapper.setLayoutOverride(false);
        player.getVideoContainer().getVideoView().setDisplayMode(3);
        fullScreen = true;
    }

    /**
     * Undoes full screen. Track position is turned back on before the stored margins are restored,
     * and the lock is cleared so the inline control panel responds to input.
     */
    @Override
    public void onWindowBlur() {
        FullScreenUtils.showStatusBar(VideoPlayableActivity.this);
        FullScreenUtils.showNavigationBar(VideoPlayableActivity.this);

        videoWrapper.setLayoutOverride(true);
        restoreMargins();
        player.getVideoContainer().getVideoView().setDisplayMode(1);
        player.getVideoContainer().getVideoView().setLocked(false);
        fullScreen = false;
    }

    @Override
    public void performAction(int actionId) {
        if (actionId == 1) {
            PlayerEvents.StateEvent event = new PlayerEvents.StateEvent();
            event.state = player.getState();
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientationHelper != null) {
            orientationHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public VideoPresenter getPlayerHost() {
        return player;
    }

    @Override
    public void onStop2() {

    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        playerRoot = findViewById(R.id.player_root);
        playerParent = (ViewGroup)playerRoot.getParent();
        orientationHelper = new PlayerOrientationController(this);
        VideoPlayerController controller = new VideoPlayerController(playerRoot, orientationHelper, new VideoViewListener(){
            @Override
            public void onVideoBound(VideoMetadata videoMetadata){
                if (videoMetadata != null){
                    NewsItem newsEntry = videoMetadata.getPlaybackStatus();
                    // Only subclasses that implement ItemActionListener hear about the bound news
                    // item, with category 4.
                    if (VideoPlayableActivity.this instanceof ItemActionListener) {
                        ((ItemActionListener)VideoPlayableActivity.this).onItemChanged(newsEntry, 4);
                    }
                }
            }
        });
        // Cloud config chooses the player type: true passes 0, false passes 1.
        boolean preferIjkPlayer = CloudConfig.getBooleanValue(CloudConfigKey.USE_IJKPLAYER);
        player = new VideoPresenter(controller, this, 0L, new VideoStatsReporter(), preferIjkPlayer ? 0 : 1);
        player.setStartIndex(1);
        return player;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showPopup(String url, View newsContainer) {
        if (newsContainer != null){
            View contentView = null;
            try {
                contentView = ((ViewGroup) newsContainer.getRootView().findViewById(android.R.id.content)).getChildAt(0);
            } catch (Throwable ignore) {}

            if (contentView != null) {
                int[] absPos = new int[2];
                contentView.getLocationOnScreen(absPos);

                int[] posChild = new int[2];
                newsContainer.getLocationOnScreen(posChild);

                int xOffset = posChild[0] - absPos[0];
                int yOffset = posChild[1] - absPos[1];

                int topMargin = absPos[1];
                int bottomMargin = contentView.getHeight() + topMargin - (posChild[1] + newsContainer.getHeight());

                Logger2.d(TAG, String.format("newscontainer layout raletive parent : (%d, %d, %d)", xOffset, yOffset, bottomMargin));
                // The left and top margins passed on are the offsets inside the content view;
                // topMargin is only used to work out bottomMargin.
                updateMargins(url, xOffset, yOffset, bottomMargin);
            }
        }
    }

    /**
     * Mutable record of one wrapper position. equals is overridden but hashCode is not, so it must
     * not be used as a hash key.
     */
    private static class Margins {
        public int leftMargin;
        public int topMargin;
        public int bottomMargin;

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof Margins && leftMargin == ((Margins)obj).leftMargin && topMargin == ((Margins)obj).topMargin && bottomMargin == ((Margins)obj).bottomMargin;
        }

        public boolean matches(int leftMargin, int topMargin, int bottomMargin) {
            return this.leftMargin == leftMargin && this.topMargin == topMargin && this.bottomMargin == bottomMargin;
        }
    }
}
