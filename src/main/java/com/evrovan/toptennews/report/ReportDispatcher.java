/*
 * Forwards news-item events to the Reporter from ReporterHolder, under the event names click_item,
 * show_in_list and new_read_complete. init must run first: until then reporter is null and every
 * report call does nothing. Each call also skips null items and items of type UpdatePos. The
 * dispatcher is a single instance created on first use with double-checked locking.
 */
package com.evrovan.toptennews.report;

import android.content.Context;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.IntroLauncher;

public class ReportDispatcher {
    private static ReportDispatcher instance = null;

    private Reporter reporter;

    public static ReportDispatcher getDispatcher() {
        if (instance == null) {
            synchronized (ReportDispatcher.class) {
                if (instance == null) {
                    instance = new ReportDispatcher();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        reporter = ReporterHolder.getReporter();
        if (reporter != null) {
            reporter.init(context);
        }
    }

    public void reportClick(Context context, NewsItem newsItem) {
        if (reporter != null && newsItem != null && newsItem.articleType != NewsItem.ItemType.UpdatePos) {
            reporter.report(context, "click_item", newsItem);
        }
    }

    public void reportShow(Context context, NewsItem newsItem){
        if (reporter != null && newsItem != null && newsItem.articleType != NewsItem.ItemType.UpdatePos) {
            reporter.report(context, "show_in_list", newsItem);
        }
    }

    /**
     * Only the read-complete event carries startSource, so it uses the callback variant.
     */
    public void reportReadComplete(Context context, NewsItem newsItem, IntroLauncher.StartSource startSource) {
        if (reporter != null && newsItem != null && newsItem.articleType != NewsItem.ItemType.UpdatePos) {
            reporter.reportWithCallback(context, "new_read_complete", newsItem, startSource);
        }
    }
}
