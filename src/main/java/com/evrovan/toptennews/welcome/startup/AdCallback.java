/*
 * Receives the parsed NewsItem once an ad response yields one.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.model.article.NewsItem;

public interface AdCallback {
    void onAdLoaded(NewsItem item);
}
