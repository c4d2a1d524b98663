/*
 * Reacts to a loaded list of strings by collapsing an anchor view and, once the collapse animation
 * ends, reporting the article with those strings as reasons. The reasons are joined with ";" and
 * passed both to a stats ping and to a request sent with the article URL and the category.
 */
package com.evrovan.toptennews.detail.web;

import android.view.View;
import android.view.animation.Animation;

import com.evrovan.toptennews.base.callback.ListCallback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.b.CollapseAnimator;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.sender.RequestSender;
import com.evrovan.toptennews.stats.PbiReporter;

import java.util.List;

/**
 * Holds the view to collapse, the category and the article that the report is about.
 */
public class ReportingResultCallback implements ListCallback {
    private View anchorView;
    private String mCategory;
    private NewsItem article;

    public ReportingResultCallback(View anchorView, String category, NewsItem article) {
        this.anchorView = anchorView;
        this.mCategory = category;
        this.article = article;
    }

    @Override
    public void onItemsLoaded(final List<String> urls) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For example, ["a", "b"] becomes "a;b", and a null or empty list gives "".
                String reasons = "";
                if (urls != null) {
                    boolean isFirst = true;
                    for (String reason : urls) {
                        if (!isFirst) reasons += ";";
                        reasons += reason;
                        isFirst = false;
                    }
                }
                // Both the report and the request wait until the collapse animation has ended.
                PbiReporter.pingBanNews(article, SeNewsApplication.getTabContent(), reasons);
                RequestSender.sendRequest(article.url, reasons, mCategory);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        CollapseAnimator.collapse(anchorView, listener);
    }
}
