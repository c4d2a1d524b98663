package com.evrovan.toptennews.newslist;

import android.os.SystemClock;

import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.recycle.ApiConfig;

/**
 * Keeps the news lists fresh around the screens: every activity reports onResume/onPause, and
 * coming back after more than REFRESH_NEWS_LIST_INTERVAL seconds away refreshes the lists.
 * refreshList prefetches the channels of the current tab that are not shown and hold no news yet.
 * (The provider registry of the same name is net.newslist.NewsListManager.)
 */
public class NewsListManager {
    /** elapsedRealtime of the last onPause, or -1 while an activity is resumed. */
    private long pausedAt = -1;

    public static NewsListManager getInstance() {
        return Holder.INSTANCE;
    }

    public void onPause() {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public void onResume() {
        long interval = CloudConfig.getIntValue(CloudConfigKey.REFRESH_NEWS_LIST_INTERVAL) * 1000L;
        if (pausedAt >= 0 && SystemClock.elapsedRealtime() - pausedAt >= interval) {
            refreshList();
        }
        pausedAt = -1;
    }

    public void refreshList() {
        CategoryManager2 categoryManager = CategoryManager2.getInstance();
        ApiConfig apiConfig = ApiConfig.getInstance();
        String current = categoryManager.getCurrentName();
        for (int i = 0; i < categoryManager.getCount(); i++) {
            String name = categoryManager.getChannel(i).getName();
            if (!name.equals(current) && apiConfig.getItemCount(name) == 0) {
                apiConfig.refreshCategory(name, ApiConfig.LOAD_TYPE, false);
            }
        }
    }

    private static class Holder {
        private static final NewsListManager INSTANCE = new NewsListManager();
    }

    private NewsListManager() {
    }
}
