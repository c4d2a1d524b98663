/*
 * Picks the presenter for a list page from the channel name and the page type.
 */
package com.evrovan.toptennews.newslist.presenter;

import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.newslist.view.page.NewsListPageCallback;

public class ListControllerFactory {
    public static NewsListPresenter create(NewsListPageCallback view, String category, PageType pageType) {
        NewsListPresenter ret;

        // The recommend controller applies only on the main page; the same channel on other pages
        // falls through to the plain controller.
        if ("\u63a8\u8350".equals(category) && pageType == PageType.e_type_main) {
            ret = new RecommendListController(category, view);
        }
        else if ("__\u6536\u85cf__".equals(category)) {
            ret = new FavoriteListController(category, view);
        }
        else {
            ret = new NewsListController(category, view);
        }

        return ret;
    }
}
