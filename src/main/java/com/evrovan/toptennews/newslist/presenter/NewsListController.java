package com.evrovan.toptennews.newslist.presenter;

import com.evrovan.toptennews.base.observer.ListDataObserver;
import com.evrovan.toptennews.newslist.view.page.NewsListPageCallback;
import com.evrovan.toptennews.recycle.ApiConfig;

public class NewsListController implements ListDataObserver, NewsListPresenter {

    protected NewsListPageCallback view;
    protected String category;

    /**
     * The controller receives no data until init registers it with ApiConfig.
     */
    public NewsListController(String category, NewsListPageCallback view) {
        this.view = view;
        this.category = category;
    }

    @Override
    public void init() {
        ApiConfig.getInstance().addCategory(category);
        // The category is added before the listener is registered for it.
        ApiConfig.getInstance().addListener(category, this);
    }

    @Override
    public void recycle() {
        // Removes only the listener; the category stays registered in ApiConfig.
        ApiConfig.getInstance().removeListener(category, this);
    }

    @Override
    public void refresh(boolean isPrefetch) {
        reload(isPrefetch);
    }

    @Override
    public void prepareLoad() {
        ApiConfig.getInstance().loadCategory(category, ApiConfig.LOAD_TYPE);
    }

    public void reload(boolean isPrefetch) {
        // A prefetch reloads silently without showing the refreshing state on the page.
        if (!isPrefetch) {
            view.onRefreshStateChanged(true);
        }
        ApiConfig.getInstance().reloadCategory(category, ApiConfig.LOAD_TYPE, isPrefetch);
    }

    @Override
    public void onItemUpdated(int position, boolean changed, long timestamp) {
        view.onDataUpdated(position, changed, timestamp);
    }

    @Override
    public void onItemRemoved(int position) {
        view.onScrolled(position);
    }

    @Override
    public void onItemInserted(int position) {
        view.onLoadComplete(position);
    }

    @Override
    public void onItemMoved(int position) {
        view.onRefreshed(position);
    }

    @Override
    public void onDataEmpty() {
        view.onLoadStart();
    }
}
