package com.evrovan.toptennews.newslist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ItemViewClickListener;
import com.evrovan.toptennews.base.callback.PageListener;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.video.view.ListenerRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The news list. It is its own scroll listener and fans scrolling out to the registered
 * PageListeners: onPageSelected(scrollState) on every scroll-state change, onRefreshStart when the
 * user starts a scroll, onRefreshEnd when scrolling stops, and onLoadSuccess on every scroll
 * position change. Registered ItemViewClickListeners hear about rows that leave the screen (moved
 * to the recycler). Each item is reported once as shown until resetExposure. Rows are not asked to load images while the list flings; they are bound again
 * once it settles.
 */
public class NewsListView extends ListView implements AbsListView.OnScrollListener, ListenerRegistrar {
    private final List<PageListener> pageListeners = new ArrayList<>();
    private final List<ItemViewClickListener> recycleCallbacks = new ArrayList<>();
    /** Items whose rows have been on screen since the last resetExposure. */
    private final Set<NewsItem> exposedItems = new HashSet<>();
    private boolean scrollListenerEnabled = true;
    private boolean scrollEnabled = true;
    private int scrollState = SCROLL_STATE_IDLE;

    public NewsListView(Context context) {
        super(context);
        init();
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(this);
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag(R.id.news_list_item_tag_info);
                NewsItem item = tag instanceof NewsItem ? (NewsItem) tag : null;
                for (ItemViewClickListener callback : new ArrayList<>(recycleCallbacks)) {
                    callback.onItemViewClick(view, item);
                }
            }
        });
    }

    @Override
    public void registerListener(PageListener listener) {
        if (listener != null && !pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    @Override
    public void registerCallback(ItemViewClickListener callback) {
        if (callback != null && !recycleCallbacks.contains(callback)) {
            recycleCallbacks.add(callback);
        }
    }

    /** Whether rows should load their images now: false while the list flings. */
    public boolean getListState() {
        return scrollState != SCROLL_STATE_FLING;
    }

    /** While false, scroll positions are not passed on to the page listeners. */
    public void setEnableScrollListener(boolean enable) {
        scrollListenerEnabled = enable;
    }

    /** While false, the list ignores drags (a tap still reaches the rows). */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** Forgets which items have been shown, so each counts as new when it appears again. */
    public void resetExposure() {
        exposedItems.clear();
    }

    /** Sends the current scroll position to the listeners again, e.g. after the header moved. */
    public void notifyScrollListeners() {
        int first = getFirstVisiblePosition();
        onScroll(this, first, getLastVisiblePosition() - first + 1, getCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        int oldState = scrollState;
        scrollState = newState;
        for (PageListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageSelected(newState);
            if (oldState == SCROLL_STATE_IDLE && newState != SCROLL_STATE_IDLE) {
                listener.onRefreshStart();
            } else if (oldState != SCROLL_STATE_IDLE && newState == SCROLL_STATE_IDLE) {
                listener.onRefreshEnd();
            }
        }
        // Rows bound during the fling skipped their images; bind them again now.
        if (oldState == SCROLL_STATE_FLING && newState == SCROLL_STATE_IDLE) {
            invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag(R.id.news_list_item_tag_info);
            // The first appearance of an item since the last reset is reported as a show.
            if (tag instanceof NewsItem && exposedItems.add((NewsItem) tag)) {
                PbiReporter.pingAnalytics("show", (NewsItem) tag);
            }
        }
        if (!scrollListenerEnabled) {
            return;
        }
        for (PageListener listener : new ArrayList<>(pageListeners)) {
            listener.onLoadSuccess();
        }
    }
}
