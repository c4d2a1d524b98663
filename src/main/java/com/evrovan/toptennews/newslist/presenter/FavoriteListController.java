/*
 * Controller for the favorites channel: load-more does nothing, and reload starts ApiConfig's
 * fetch task instead of refreshing a channel.
 */
package com.evrovan.toptennews.newslist.presenter;

import com.evrovan.toptennews.newslist.view.page.NewsListPageCallback;
import com.evrovan.toptennews.recycle.ApiConfig;

public class FavoriteListController extends NewsListController {
    public FavoriteListController(String category, NewsListPageCallback view) {
        super(category, view);
    }
    // do nothing

    @Override
    public void prepareLoad() {
    }

    @Override
    public void reload(boolean isPrefetch) {
        if (!isPrefetch) {
            view.onRefreshStateChanged(true);
        }
        // Unlike the base reload, this call carries neither the channel name nor the prefetch
        // flag.
        ApiConfig.getInstance().startFetchTask();
    }

}
