/*
 * Keeps a single floating video container lined up over the list item whose video is playing, and
 * stops playback when that item can no longer host it. startPlayAt records the anchor view and
 * item and hands a new request to the presenter. The matching VideoEntry result on the event bus
 * then shows the container, moves it over the anchor and hides the anchor. Positioning compares
 * the screen rectangles of the anchor and the container, and it runs again on adjust-position
 * events and when the list finishes loading. stopPlay undoes all of this, and the constructor's
 * event bus registration lasts until onDetachedFromWindow.
 */
package com.evrovan.toptennews.video.impl;

import android.graphics.Rect;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ItemViewClickListener;
import com.evrovan.toptennews.base.callback.PageListener;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.viewgroup.AbsolutePosFrameLayoutWrapper;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.event.PageInfoHolder;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.impl.data.VideoEntry;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.view.ListenerRegistrar;
import com.evrovan.toptennews.video.view.ViewDecorator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerEvents {
    private static final String TAG = PlayerEvents.class.getSimpleName();
    private final ViewDecorator positionHelper;
    private final ListenerRegistrar scrollRegistry;
    private final VideoPresenter playerManager;
    private final AbsolutePosFrameLayoutWrapper container;

    /**
     * Request last handed to the presenter and null after stopPlay; play results are matched
     * against it by identity.
     */
    private VideoMetadata currentRequest;
    private View anchorView;

    private MediaInfo currentItem;
    private Rect containerRect;
    private Rect anchorRect;
    /**
     * Returned by getAnchorRect when there is no usable anchor; nothing writes to it, so it stays
     * 0,0,0,0.
     */
    private final Rect emptyRect = new Rect();
    /**
     * Set when the scrape callback reports the anchor view, and cleared whenever an anchor is
     * bound or playback starts or stops; onLoadSuccess uses it to decide between stopping and
     * repositioning.
     */
    private boolean currentItemScraped;

    /**
     * Registers both list listeners and the event bus; onDetachedFromWindow must be called to undo
     * the bus registration.
     */
    public PlayerEvents(ViewDecorator positionHelper, ListenerRegistrar scrollRegistry,
                        VideoPresenter playerManager, AbsolutePosFrameLayoutWrapper container) {
        this.positionHelper = positionHelper;
        this.scrollRegistry = scrollRegistry;
        this.playerManager = playerManager;
        this.container = container;
        this.scrollRegistry.registerListener(scrollListener);
        this.scrollRegistry.registerCallback(itemScrapeListener);

        EventBus.getDefault().register(this);
    }

    /**
     * Reuses one Rect and refills it with the container's current screen bounds, e.g. a 1080x1600
     * container placed at (0,200) gives (0,200,1080,1800).
     */
    private Rect getContainerRect() {
        if (containerRect == null) {
            containerRect = new Rect();
        }
        int[] location = {0, 0};
        container.getLocationOnScreen(location);
        containerRect.left = location[0];
        containerRect.top = location[1];
        containerRect.right = containerRect.left + container.getWidth();
        containerRect.bottom = containerRect.top + container.getHeight();
        return containerRect;
    }

    /**
     * Works like getContainerRect but measures the view returned by positionHelper.wrapView; a
     * null view or a null wrap result yields emptyRect instead.
     */
    private Rect getAnchorRect(View anchorView) {
        if (anchorRect == null) {
            anchorRect = new Rect();
        }
        if (anchorView == null) {
            return emptyRect;
        }
        // Only the parameter is reassigned; the anchorView field keeps the unwrapped view.
        anchorView = positionHelper.wrapView(anchorView);
        if (anchorView == null) {
            return emptyRect;
        }
        int[] location = {0, 0};
        anchorView.getLocationOnScreen(location);
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + anchorView.getWidth();
        anchorRect.bottom = anchorRect.top + anchorView.getHeight();
        return anchorRect;
    }

    /**
     * Moves the playing item onto a new view when the item matches currentItem by reference; the
     * new view is hidden because the video container covers it.
     */
    public void bindAnchor(NewsItem itemViewClicked, View anchor) {
        if (itemViewClicked == currentItem) {
            anchorView = anchor;
            currentItemScraped = false;
            positionHelper.setViewVisible(anchorView, false);
        }
    }

    public void putVideoOnPosition() {
        if (anchorView == null || currentItem == null) {
            return;
        }
        // The anchor's tag must still be the playing item; a view reused for another item fails
        // this check and playback stops.
        Object tag = anchorView.getTag(R.id.news_list_item_tag_info);
        MediaInfo anchorItem = tag instanceof MediaInfo ? (MediaInfo) tag : null;
        boolean onScreen = false;
        if (anchorItem == currentItem) {
            Rect anchorRect = getAnchorRect(anchorView);
            Rect containerRect = getContainerRect();
            if (Rect.intersects(containerRect, anchorRect)) {
                // Bounds are relative to the container's own screen origin: with the container at
                // (0,200) and a 300x170 anchor at (30,500), this gives (30,300,330,470).
                container.setBounds(anchorRect.left - containerRect.left, anchorRect.top - containerRect.top,
                        anchorRect.left - containerRect.left + anchorRect.width(),
                        anchorRect.top - containerRect.top + anchorRect.height());
                onScreen = true;
            }
        }
        // Reached both for a mismatched tag and for an anchor lying wholly outside the container.
        if (!onScreen) {
            Logger2.d(TAG, "stopplaycurrent : putvideoonpostion");
            stopPlay(false, VideoPlayer.PauseReason.PageClose);

        }
    }

    /**
     * Releases the player and hides the container first; anchor state is cleared only when an
     * anchor is set, so currentItem survives if anchorView is already null.
     */
    public void stopPlay(boolean recyleAnchor, VideoPlayer.PauseReason reason) {
        playerManager.release(reason);
        currentRequest = null;
        hideContainer();
        if (anchorView != null) {
            positionHelper.setViewVisible(anchorView, true);
            anchorView = null;
            currentItem = null;
            currentItemScraped = false;
        }
    }

    private void resetAnchor() {
        if (anchorView != null) {
            positionHelper.setViewVisible(anchorView, false);
        }
    }

    private void hideContainer() {
        container.setVisibility(View.INVISIBLE);
    }

    public void playItem(View anchor, MediaInfo info) {
        startPlayAt(anchor, info, false, false);
    }

    /**
     * stopPlay must come first because it nulls anchorView and currentItem, which are then set for
     * the new item.
     */
    public void startPlayAt(View anchor, MediaInfo item, boolean startFrom, boolean autoPlay) {
        stopPlay(true, VideoPlayer.PauseReason.StopToPlayNext);
        anchorView = anchor;
        currentItem = item;
        currentItemScraped = false;

        currentRequest = new VideoInfoAdapter(currentItem, VideoInfoAdapter.PageMode.List, VideoPlayer.PlayTrigger.UserClick);
        playerManager.play(currentRequest);
    }

    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any page event carrying pageInfo stops playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageInfoHolder event) {
        if (event.pageInfo != null) {
            Logger2.d(TAG, "stopplaycurrent : EventDeleteVideo");
            stopPlay(false, VideoPlayer.PauseReason.PageClose);
        }
    }

    /**
     * Results for older requests are ignored, because currentRequest is replaced on each start and
     * nulled on stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayResult(VideoEntry result) {
        if (result.video == currentRequest) {
            // Only an autoPlay result shows the container; any other result stops playback with
            // StopPlayOnMobile.
            if (result.autoPlay) {
                container.setVisibility(View.VISIBLE);
                Logger2.d(TAG, "stopplaycurrent : EventVideoPlayResult putVideoOnPosition");
                putVideoOnPosition();
                resetAnchor();
            } else {
                Logger2.d(TAG, "stopplaycurrent : EventVideoPlayResult stop");
                stopPlay(false, VideoPlayer.PauseReason.StopPlayOnMobile);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestAdjustPlayerPos(PlayEventInfo info) {
        if (info == null) {
            return;
        }
        // Repositions only for the playing item while the container is shown and the video
        // container is neither full screen nor detached.
        if (container.isShown()
                && anchorView != null
                && currentItem != null && info.item == currentItem && !playerManager.getVideoContainer().isFullScreen() && !playerManager.getVideoContainer().isDetached()) {
            Logger2.d(TAG, "stopplaycurrent : EventRequestAdjustPlayerPos putVideoOnPosition");
            putVideoOnPosition();
        }
    }

    public static class PlayEventInfo {
        public MediaInfo item;
    }

    /**
     * Marks the current item scraped when the callback reports the anchor view itself.
     */
    private final ItemViewClickListener itemScrapeListener = new ItemViewClickListener() {
        @Override
        public void onItemViewClick(View view, NewsItem item) {
            if (anchorView != null && anchorView == view) {
                currentItemScraped = true;
            }
        }
    };

    private final PageListener scrollListener = new PageListener() {
        @Override
        public void onRefreshStart() {
        }

        @Override
        public void onRefreshEnd() {
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onLoadStart() {
        }

        // Load success is the only callback that acts, under the same conditions as
        // onRequestAdjustPlayerPos minus the item check: a scraped anchor stops playback,
        // otherwise the container is realigned.
        @Override
        public void onLoadSuccess() {
            if (container.isShown()
                    && anchorView != null
                    && currentItem != null && !playerManager.getVideoContainer().isFullScreen() && !playerManager.getVideoContainer().isDetached()) {
                if (currentItemScraped) {
                    Logger2.d(TAG, "stopplaycurrent : onScroll currentitemscraped");
                    stopPlay(true, VideoPlayer.PauseReason.PageClose);
                } else {
                    Logger2.d(TAG, "stopplaycurrent : onScroll no currentitemscrape");
                    putVideoOnPosition();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };
}
