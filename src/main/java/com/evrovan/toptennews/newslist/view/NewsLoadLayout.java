package com.evrovan.toptennews.newslist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.PageListenerAdapter;

/**
 * Wraps the NewsListView (child 0) and adds load-more: when the list is scrolled to its last row,
 * the footer at the bottom shows "loading" and the LoadMoreListener is asked for more. The page
 * reports the result through onLoadComplete. A failed load, or one with nothing more to load,
 * leaves a footer that refreshes the list when tapped.
 */
public class NewsLoadLayout extends FrameLayout {
    public interface LoadMoreListener {
        void onLoadMore();

        void onFooterClick();
    }

    private TextView footerView;
    private LoadMoreListener loadMoreListener;
    private boolean loadEnabled = true;
    private boolean loadingMore;
    /** Set when the last load found nothing more; cleared when the data changes. */
    private boolean reachedEnd;

    public NewsLoadLayout(Context context) {
        super(context);
    }

    public NewsLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final NewsListView listView = (NewsListView) getChildAt(0);

        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(getResources().getColor(R.color.text_secondary));
        footerView.setBackgroundColor(getResources().getColor(R.color.page_bg));
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the finished states are tappable; a tap during loading does nothing.
                if (!loadingMore && loadMoreListener != null) {
                    hideFooter();
                    loadMoreListener.onFooterClick();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_view_header_label_height), Gravity.BOTTOM);
        addView(footerView, params);

        listView.registerListener(new PageListenerAdapter() {
            @Override
            public void onLoadSuccess() {
                int count = listView.getCount();
                if (count > 0 && listView.getLastVisiblePosition() >= count - 1) {
                    startLoadMore();
                }
            }
        });
    }

    private void startLoadMore() {
        if (!loadEnabled || loadingMore || reachedEnd || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        showFooter(R.string.news_list_footer_loading);
        loadMoreListener.onLoadMore();
    }

    private void showFooter(int textId) {
        footerView.setText(textId);
        footerView.setVisibility(VISIBLE);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Turning loading off also ends a load in progress and hides the footer. */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        if (!enabled) {
            stopLoadMore();
        }
    }

    /** Ends the load without a result, e.g. when there is nothing to load more after. */
    public void stopLoadMore() {
        loadingMore = false;
        hideFooter();
    }

    public void hideFooter() {
        footerView.setVisibility(GONE);
    }

    /**
     * Ends the running load. The page passes nothingLoaded as "count of new items <= 0". A success
     * that brought items hides the footer; a failure, or a success that brought nothing, leaves a
     * tappable footer and stops further loads until the data changes.
     */
    public void onLoadComplete(boolean success, boolean nothingLoaded) {
        loadingMore = false;
        if (!success) {
            reachedEnd = true;
            showFooter(R.string.news_list_footer_failed);
        } else if (nothingLoaded) {
            reachedEnd = true;
            showFooter(R.string.news_list_footer_no_more);
        } else {
            hideFooter();
        }
    }

    /** New list data lets the end of the list load more again. */
    public void onDataSetChanged() {
        reachedEnd = false;
        if (!loadingMore) {
            hideFooter();
        }
    }
}
