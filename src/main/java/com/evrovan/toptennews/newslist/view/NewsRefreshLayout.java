/*
 * Wraps the news list in a pull-to-refresh frame whose header is built and measured in init, with
 * the layout registered as its own UI handler, so every frame state and position change resizes
 * the header, re-drives the list's scroll callback and switches pull refresh on or off.
 * setOnRefreshListener installs the PtrHandler that decides whether a pull may start and begins
 * the refresh. Results come back through finishRefreshWithMessage or showRefreshTip, which put a
 * message in the header. In its refreshing branch finishRefreshWithMessage does not complete the
 * refresh itself; the header's animation-finish callback and dismissRefreshTip are the other
 * places that call refreshComplete.
 */
package com.evrovan.toptennews.newslist.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.FontType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh container. The header is a NewsListViewHeader, and the content is a
 * NewsLoadLayout that wraps the NewsListView. init registers this object as its own PtrUIHandler.
 */
public class NewsRefreshLayout extends RefreshFrameLayout implements PtrUIHandler {
    public interface OnRefreshListener {
        void onPullPositionChanged();
        void onRefreshStart();
    }

    /**
     * Read once in init from an integer resource and used only as the scroll duration when
     * finishRefreshWithMessage moves the header to half its height.
     */
    private int bounceDuration;
    private NewsListView listView;
    private NewsListViewHeader headerView;
    private OnRefreshListener refreshListener;
    /**
     * True from showRefreshTip until dismissRefreshTip runs. While it is set, further
     * showRefreshTip calls are ignored, so only one delayed dismiss is pending at a time.
     */
    private boolean tipCloseScheduled;
    /**
     * Held after being handed to the header. It completes the refresh first and then tells the
     * list's scroll listeners, so they see the closed header.
     */
    private NewsListViewHeader.AnimFinishListener headerAnimFinishCallback;

    public NewsRefreshLayout(Context context) {
        this(context, null);
    }

    public NewsRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The header is reset only once it has collapsed to zero height, so a header that is still
     * open from a pull or a tip is left as it is.
     */
    public void reset() {
        if (headerView.getHeight() == 0) {
            headerView.reset();
        }
    }

    /**
     * Each call replaces the PtrHandler as well as the listener, so the two are always set
     * together.
     */
    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;

        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull check runs on the inner listView rather than on the content view passed
                // in, because the content is the NewsLoadLayout wrapper. listView is assigned in
                // onFinishInflate, so this needs inflation to have finished.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header is switched to refreshing before the listener runs, so the listener
                // already sees that state.
                headerView.setState(NewsListViewHeader.State.STATE_REFRESHING);
                if (refreshListener != null) {
                    refreshListener.onRefreshStart();
                }
            }
        });
    }

    public void refreshHeaderTheme() {
        SkinBinder.reapplySkin(headerView);
    }

    public void finishRefreshWithMessage(String message) {
        // While refreshing, the message is shown in the normal header state and the header
        // scrolls to half its height over bounceDuration. Otherwise refreshComplete runs with no
        // message.
        if (isRefreshing()) {
            headerView.setState(NewsListViewHeader.State.STATE_NORMAL, message);
            tryToScrollTo(headerMeasuredHeight / 2, bounceDuration);
        } else {
            refreshComplete();
        }
    }

    public void showRefreshTip(String message) {
        if (!tipCloseScheduled) {
            tipCloseScheduled = true;
            // disable refreshing while the tip is shown
            onUIRefreshBegin(null);
            // markRefreshStart and movePos open the header by the label-height dimension without
            // any touch, so a tip can be shown without a real pull.
            markRefreshStart();
            movePos(getResources().getDimension(R.dimen.list_view_header_label_height));
            headerView.showTip(message);
            // Posted on this view, so the dismiss runs on the UI thread after
            // getDurationToCloseHeader milliseconds. Tip requests made in the meantime are dropped
            // by the flag.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissRefreshTip();
                }
            }, this.getDurationToCloseHeader());
        }
    }

    public void dismissRefreshTip() {
        // The flag is cleared before completing so a new tip can be shown. If this is called
        // directly, the runnable that was already posted still calls it again later.
        tipCloseScheduled = false;
        refreshComplete();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mContent is the frame's content child. The cast requires the inflated content to be a
        // NewsLoadLayout.
        NewsLoadLayout loadLayout = (NewsLoadLayout) mContent;
        // listView is wrapped in a firm layer
        listView = (NewsListView) loadLayout.getChildAt(0);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // When the frame returns to rest, the header height is forced back to 0 and a layout pass
        // is requested. Pull refresh, which onUIRefreshBegin turned off, is then switched back on.
        headerView.reset();

        headerView.getLayoutParams().height = 0;
        requestLayout();
        setRefreshEnabled(true);
        listView.setScrollEnabled(true);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Turns off pull refresh so no second pull can start while one is running. List scrolling
        // stays enabled.
        super.setRefreshEnabled(false);
        listView.setScrollEnabled(true);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Lets the next pull start at once instead of waiting for the header to finish returning.
        frame.setEnabledNextPtrAtOnce(true);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        headerView.setVisibleHeight(indicator.getCurrentPosY(), indicator.getHeaderHeight());
        requestLayout();
        // onScroll is called by hand with the visible range so that scroll listeners react to
        // header movement that moves no rows. For example, first 3 and last 7 give a visible count
        // of 7 - 3 + 1 = 5.
        listView.onScroll(listView, listView.getFirstVisiblePosition(),
                listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1,
                listView.getCount());
        if (refreshListener != null) {
            refreshListener.onPullPositionChanged();
        }
    }

    public void Dp() {
        headerView.resetLayout();
    }

    private void init() {
        Resources resources = getResources();
        bounceDuration = resources.getInteger(R.integer.refresh_bounce_duration);
        disableWhenHorizontalMove(true);

        headerView = new NewsListViewHeader(getContext());
        setHeaderView(headerView);
        View headerContent = headerView.findViewById(R.id.xlistview_header_content);
        // Measuring with UNSPECIFIED specs gives the content's natural height before any layout
        // pass. finishRefreshWithMessage later halves this height.
        headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setHeaderMeasuredHeight(headerContent.getMeasuredHeight());
        addPtrUIHandler(this);

        SkinBinder.setSkinKey(headerView, FontType.COLOR_NEWSLIST_LABLE_BG);
        SkinBinder.applyTagStringTree(this);
        headerAnimFinishCallback = new NewsListViewHeader.AnimFinishListener() {
            @Override
            public void onAnimFinish() {
                NewsRefreshLayout.this.refreshComplete();
                listView.notifyScrollListeners();
            }
        };
        headerView.setAnimFinishCallback(headerAnimFinishCallback);
    }
}
