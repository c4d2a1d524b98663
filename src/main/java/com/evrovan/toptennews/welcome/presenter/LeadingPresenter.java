/*
 * Runs the splash screen. handleIntent prepares the view, asks a WelcomeManager for an ad and
 * registers a finish listener. When that listener fires, startCountdown builds a Countdown whose
 * Handler ticks show the skip seconds and finally call openMainTab. The adReady flag is set by the
 * ad callback and read by both the countdown length and each tick, so whether the ad has loaded by
 * then decides both. onDestroy clears view so later ticks skip view calls, and onReset cancels the
 * pending tick.
 */
package com.evrovan.toptennews.welcome.presenter;

import android.content.Intent;
import android.os.Handler;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.net.newslist.NewsListManager;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ActivityMonitor;
import com.evrovan.toptennews.utils.UseTimeTracker;
import com.evrovan.toptennews.welcome.startup.AdCallback;
import com.evrovan.toptennews.welcome.startup.WelcomeCallback;
import com.evrovan.toptennews.welcome.startup.WelcomeManager;
import com.evrovan.toptennews.welcome.view.LeadingView;

public class LeadingPresenter extends BasePresenter {
    private LeadingView view;

    public Countdown countdown;
    private WelcomeCallback launchTask;
    /**
     * Becomes true only once an ad image has been handed to the view, and never goes back to
     * false.
     */
    private boolean adReady = false;

    /**
     * Ticks on the main-thread Handler, taking intervalMillis off remainingMillis each tick, and
     * opens the main tab on the first tick that finds nothing left. With (3000, 1000) the ticks
     * show 3, 2 and 1, and the fourth tick, about 3000 ms in, opens the tab. With (800, 1000) the
     * first tick leaves -200, so the tab opens on the second tick at about 1000 ms.
     */
    class Countdown {
        private long remainingMillis;
        private long intervalMillis;
        final Handler handler = new Handler();
        Runnable task;

        public Countdown(long millisInFuture,
                long intervalMillis) {
            this.remainingMillis = millisInFuture;
            this.intervalMillis = intervalMillis;
        }

        public void start(final Intent intent) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (remainingMillis <= 0) {
                        openMainTab(intent);
                    } else {
                        // Integer division rounds down, so 2500 ms would show as 2.
                        long seconds = remainingMillis / 1000;
                        if (view != null && adReady) {
                            view.showSkipCountdown(seconds);
                        }
                        remainingMillis -= intervalMillis;
                        // The same Runnable reposts itself, so cancel can remove the next tick
                        // through the one task reference.
                        handler.postDelayed(this, intervalMillis);
                    }
                }
            };

            // The first tick runs as soon as the Handler gets to it, not after one interval.
            handler.post(task);
        }

        /**
         * Removes only the pending tick and does not open the main tab, so the caller must decide
         * where to go next.
         */
        public void cancel() {
            handler.removeCallbacks(task);
        }
    }

    public LeadingPresenter(LeadingView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ticks still queued after destroy then reach openMainTab with a null view and skip the
        // screen change.
        view = null;
        launchTask = null;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        view.initViews();
        view.showChannelLogo();
        view.setFullscreen();

        launchTask = new WelcomeManager();
        launchTask.fetchAd(new AdCallback() {
            @Override
            public void onAdLoaded(NewsItem ad) {
                // Callbacks may arrive after onDestroy, or without an ad, and either case is
                // ignored.
                if (view == null || ad == null) return;
                if (ad.imageUrls.length > 0) {
                    // Only the first image URL is shown. getAsLong on the ContentValues can give
                    // null for ad_id, which is why showAd takes a Long.
                    view.showAd(ad.imageUrls[0], ad.url, ad.contentValues.getAsLong("ad_id"), ad);
                    adReady = true;
                }
            }
        });
        launchTask.setCallback(new WelcomeCallback.OnFinishListener() {
            @Override
            public void onFinished(boolean hasAd, Intent intent) {
                startCountdown(intent);
            }
        });

        Logger2.d("Activity_Action", "LeadingActivity Create");
    }

    private void startCountdown(Intent intent) {
        // An ad that loads after this point still shows, but the splash keeps the short length.
        if (adReady) {
            countdown = new Countdown(3000, 1000);
        } else {
            countdown = new Countdown(800, 1000);
        }
        if (countdown != null) {
            countdown.start(intent);
        } else {
            openMainTab(intent);
        }
    }

    @Override
    public void onReset() {
        if (countdown != null) {
            countdown.cancel();
        }
    }

    private void openMainTab(Intent intent) {
        // Reports the app start, starts the news list and registers usage-time tracking even when
        // view is already null.
        PbiReporter.pingAppInitOk();
        NewsListManager.getInstance().init();
        ActivityMonitor.getInstance().addListener(UseTimeTracker.getInstance());

        if (view != null) {
            view.openMainTab(intent);
        }
    }
}
