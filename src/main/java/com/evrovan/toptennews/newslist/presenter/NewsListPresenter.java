package com.evrovan.toptennews.newslist.presenter;

/**
 * Contract a list page uses to start a channel's data, refresh it, load more and release it.
 */
public interface NewsListPresenter {
    void init();

    void refresh(boolean isPrefetch);

    void prepareLoad();

    void recycle();
}
