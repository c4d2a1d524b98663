/*
 * Base presenter that registers its channel with the ApiConfig store and listens for state
 * callbacks, relaying each one to the page callback. recycle removes the listener that init added.
 * refresh goes through reload, which shows the refresh indicator only for loads that are not
 * prefetches, then asks ApiConfig to refresh the channel.
 */
package com.evrovan.toptennews.newslist.presenter;

import com.evrovan.toptennews.base.callback2.StateCallback;
import com.evrovan.toptennews.newslist.view.page.NewsListPageCallback;
import com.evrovan.toptennews.recycle.ApiConfig;

public class NewsListController implements StateCallback, NewsListPresenter {

    protected NewsListPageCallback view;
    protected String category;

    public NewsListController(String category, NewsListPageCallback view) {
        this.view = view;
        this.category = category;
    }

    @Override
    public void init() {
        ApiConfig.getInstance().addCategory(category);
        ApiConfig.getInstance().addViewListener(category, this);
    }

    @Override
    public void recycle() {
        ApiConfig.getInstance().removeViewListener(category, this);
    }

    @Override
    public void refresh(boolean isPrefetch) {
        reload(isPrefetch);
    }

    @Override
    public void prepareLoad() {
        // Loading more asks ApiConfig for the next batch of this channel, using the same load type
        // as reload.
        ApiConfig.getInstance().loadMoreCategory(category, ApiConfig.LOAD_TYPE);
    }

    public void reload(boolean isPrefetch) {
        // A prefetch loads quietly; only a user refresh switches the page into its refreshing
        // state.
        if (!isPrefetch) {
            view.onRefreshStateChanged(true);
        }
        ApiConfig.getInstance().refreshCategory(category, ApiConfig.LOAD_TYPE, isPrefetch);
    }

    @Override
    public void onUpdate(int position, boolean changed, long timestamp) {
        view.onDataUpdated(position, changed, timestamp);
    }

    @Override
    public void onPause(int position) {
        view.onScrolled(position);
    }

    @Override
    public void onPlay(int position) {
        view.onLoadComplete(position);
    }

    @Override
    public void onSeek(int position) {
        view.onRefreshed(position);
    }

    @Override
    public void onComplete() {
        view.onLoadStart();
    }
}
