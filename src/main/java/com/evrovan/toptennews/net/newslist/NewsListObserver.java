package com.evrovan.toptennews.net.newslist;

/**
 * Hooks an activity hosting a news list implements to follow the list: its scroll state and the
 * start and end of a pull-to-refresh.
 */
public interface NewsListObserver {
    void onListScroll(int scrollState);
    void onRefreshStarted();
    void onRefreshFinished();
}
