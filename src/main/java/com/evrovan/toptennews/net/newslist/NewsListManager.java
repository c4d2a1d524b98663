/*
 * Process-wide registry mapping category names to NewsListBase providers. init reads the data
 * source from CloudConfig and, only when it differs from the last one, clears the map and seeds
 * "推荐" with the provider for that source. getProvider creates and caches Toutiao fetchers for
 * categories ToutiaoChannelMapper knows, and otherwise returns one shared DefaultNewsProvider.
 * Every public instance method is synchronized, so map reads and writes do not overlap.
 */
package com.evrovan.toptennews.net.newslist;

import com.evrovan.toptennews.base.feed.DataSource;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.net.newslist.remote.DefaultNewsProvider;
import com.evrovan.toptennews.net.newslist.mixed.MixedNewsProvider;
import com.evrovan.toptennews.net.newslist.toutiao.ToutiaoNewsFetcher;
import com.evrovan.toptennews.net.newslist.toutiao.ToutiaoPrecheckFetcher;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoChannelMapper;

import java.util.HashMap;
import java.util.Map;

public class NewsListManager {

    private static NewsListManager instance = null;

    /**
     * The first caller creates the instance and runs init under the class lock; later calls return
     * without taking the lock once instance is set.
     */
    public static NewsListManager getInstance() {
        if (instance == null) {
            synchronized (NewsListManager.class) {
                if (instance == null) {
                    instance = new NewsListManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private NewsListManager() {
    }

    public synchronized void init() {
        final DataSource newType = DataSource.fromValue(CloudConfig.getIntValue(CloudConfigKey.DataSource));
        // With an unchanged source nothing happens, so cached per-category providers survive; on a
        // change all of them are dropped and getProvider rebuilds them on demand.
        if (currentType == null || newType != currentType) {
            currentType = newType;
            providers.clear();

            switch (currentType) {
                case Mixed:
                    providers.put("推荐", new MixedNewsProvider());
                    break;
                case ToutiaoThroughProxy:
                case ToutiaoGPS:
                case ToutiaoGPSVideo:
                case ToutiaoGPSVideoWithClickLog:
                    providers.put("推荐", new ToutiaoNewsFetcher("推荐"));
                    break;
                // Any other source maps "推荐" to the shared default provider, the same object
                // getProvider falls back to.
                default:
                    providers.put("推荐", defaultProvider);
                    break;
            }
        }
    }

    public synchronized NewsListBase getProvider(String category) {
        NewsListBase provider = providers.get(category);

        // create toutiao fetcher if no provider found
        if (provider == null && ToutiaoChannelMapper.getInstance().hasSource(category)) {
            // "本地" gets a ToutiaoPrecheckFetcher, every other mapped category its own
            // ToutiaoNewsFetcher; either is cached so later calls reuse it.
            if (category.equals("本地")) {
                provider = new ToutiaoPrecheckFetcher();
            } else {
                provider = new ToutiaoNewsFetcher(category);
            }
            providers.put(category, provider);
        }

        // if all fail..
        return provider == null ? defaultProvider : provider;
    }

    /**
     * Returns the shared default provider whatever the category.
     */
    public synchronized NewsListBase getFallbackProvider(String category) {
        return defaultProvider;
    }

    private final Map<String, NewsListBase> providers = new HashMap<>();
    /**
     * One instance per manager, used both as the seeded provider and as the fallback.
     */
    private final NewsListBase defaultProvider = new DefaultNewsProvider();
    private DataSource currentType = null;
}
