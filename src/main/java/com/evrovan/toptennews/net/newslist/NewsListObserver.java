package com.evrovan.toptennews.net.newslist;

/**
 * Lifecycle hooks for one list load; onStatus carries the count of newly loaded items.
 */
public interface NewsListObserver {

    void onStart();

    void onEnd();

    void onStatus(int nNewCount);
}
