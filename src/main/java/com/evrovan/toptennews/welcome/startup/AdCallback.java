package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.news.model.NewsItem;

public interface AdCallback {
    void onAdLoaded(NewsItem item);
}
