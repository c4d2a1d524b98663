/*
 * Presenter for the recommend channel that chooses, on each refresh, between a reload and a quiet
 * network fetch. It reloads when a one-shot AppConfig flag is set, on prefetch, or when the
 * channel's last refresh time, kept as JSON in AppConfig, is older than the interval from the
 * cloud config. Otherwise it fetches in the background and clears the refresh indicator.
 */
package com.evrovan.toptennews.newslist.presenter;

import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;
import com.evrovan.toptennews.newslist.NewsListManager;
import com.evrovan.toptennews.newslist.view.page.NewsListPageCallback;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListController extends NewsListController {

    public RecommendListController(String category, NewsListPageCallback view) {
        super(category, view);
    }

    @Override
    public void refresh(boolean isPrefetch) {
        boolean readDatabaseFirst = AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Recommend_Read_Database_First);
        // Example: an interval of 600 s and a last refresh 1000 s ago give 1,000,000 ms ≥ 600,000
        // ms, so this is a timeout and the channel reloads.
        if (readDatabaseFirst || isPrefetch || isRefreshTimeout()) {
            reload(isPrefetch);
            if (shouldPrefetch()) {
                NewsListManager.getInstance().refreshList();
            }
            // The flag is cleared after the first reload, so later refreshes depend only on
            // prefetch and the timeout.
            AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Recommend_Read_Database_First, false);
        }
        else {
            fetchFromNetwork();
        }
    }

    private boolean isRefreshTimeout() {
        // The config value is in seconds; its product with 1000 is computed in int before it is
        // widened to long.
        long interval = CloudConfig.getIntValue(CloudConfigKey.REFRESH_NEWS_LIST_INTERVAL) * 1000; // convert to ms
        String s = "\u63a8\u8350";
        // The stored time is in seconds; a missing entry gives 0, so the difference is huge and
        // the check always times out.
        long now = getLastRefreshTime(s) * 1000L;

        return System.currentTimeMillis() - now >= interval;
    }

    private void fetchFromNetwork() {
        ApiConfig config = ApiConfig.getInstance();

        // The recommend list is fetched in the background like a prefetch (no refresh state).
        config.refreshCategory("\u63a8\u8350", ApiConfig.LOAD_TYPE, true);
        view.onRefreshStateChanged(false);
    }

    private boolean shouldPrefetch() {
        // List manager refresh happens only while this channel is the current one and its data
        // source is not enabled.
        return CategoryManager2.getInstance().getCurrentName().equals("\u63a8\u8350")
                && !ToutiaoRequestParams.isDataSourceEnabled("\u63a8\u8350");
    }

    /**
     * A result of 0 reloads as a prefetch, so no refresh indicator is shown; other results do
     * nothing.
     */
    public void onRefreshResult(int type) {
        if (type == 0) {
            reload(true);
            if (shouldPrefetch()) {
                NewsListManager.getInstance().refreshList();
            }
        }
    }

    /**
     * 获取该分类上次刷新的时间，单位为秒
     */
    private long getLastRefreshTime(String category) {
        JSONObject json = getRefreshTimeRecordJson();
        if (json != null) {
            try {
                // getLong throws if the key is absent, which is caught and falls back to 0.
                long lastTimestamp = json.getLong(category);
                return lastTimestamp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private JSONObject getRefreshTimeRecordJson() {
        String sp = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_News_LatestRefresh_Categoty_Timestamp);
        JSONObject obj = null;
        try {
            // If the stored string cannot be parsed, null is returned and the caller falls back to
            // 0.
            obj = new JSONObject(sp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
