/*
 * Contract for sending analytics events about news items: init once with a context, then report
 * plain events, or use reportWithCallback for events that carry the start source.
 */
package com.evrovan.toptennews.report;

import android.content.Context;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.IntroLauncher;

public interface Reporter {
    void init(Context context);

    void report(Context context, String event, NewsItem newsItem);

    void reportWithCallback(Context context, String event, NewsItem newsItem, IntroLauncher.StartSource startSource);
}
