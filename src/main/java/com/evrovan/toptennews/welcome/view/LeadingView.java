/*
 * Screen contract that the splash presenter drives: fullscreen setup, channel logo, ad display,
 * skip countdown text, view lookup and moving on to the main tab.
 */
package com.evrovan.toptennews.welcome.view;

import android.content.Intent;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.presenter.PageLifecycle;

public interface LeadingView extends PageLifecycle {

    public void setFullscreen();

    public void showChannelLogo();

    public void showAd(final String imageUrl, final String url, final Long adId,final NewsItem newsItem);

    public void showSkipCountdown(long seconds);

    public void initViews();

	public void openMainTab(Intent intent);
}
