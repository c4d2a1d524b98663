/*
 * Default Reporter that passes each event straight to PbiReporter: report goes to pingAnalytics,
 * and reportWithCallback goes to pingAnalyticsWithSource along with the start source. init does
 * nothing, and the context arguments are not used.
 */
package com.evrovan.toptennews.report;

import android.content.Context;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.IntroLauncher;

public class ReporterImpl implements Reporter {
    @Override
    public void init(Context context) {
    }

    @Override
    public void report(Context context, String event, NewsItem newsItem) {
        PbiReporter.pingAnalytics(event, newsItem);
    }

    @Override
    public void reportWithCallback(Context context, String event, NewsItem newsItem, IntroLauncher.StartSource startSource) {
        PbiReporter.pingAnalyticsWithSource(event, newsItem, startSource);
    }
}
