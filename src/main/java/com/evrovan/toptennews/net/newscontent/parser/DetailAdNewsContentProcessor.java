/*
 * FetchResult variant that overrides only the ad step. Instead of reading the first ad_list entry,
 * it passes the whole newsContent object to ParserDispatcher under a fixed type key and the
 * current category name. It shows the returned item when there is one. Every other step of
 * process() runs as in the base class.
 */
package com.evrovan.toptennews.net.newscontent.parser;

import com.evrovan.toptennews.base.feed.general.ParserDispatcher;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.detail.web.WebActivity;

import org.json.JSONObject;

public class DetailAdNewsContentProcessor extends FetchResult {
    public DetailAdNewsContentProcessor(WebActivity activity, JSONObject newsInfo) {
        super(activity, newsInfo);
    }

    @Override
    protected void applyAd() {
        NewsItem adItem = ParserDispatcher.getInstance()
                .parseItemByType("\u8be6\u60c5\u9875\u5e7f\u544a", newsContent,
                        CategoryManager2.getInstance().getCurrentName(), 1);
        if (adItem != null) {
            activity.showCommercial(adItem);
        }
    }
}
