package com.evrovan.toptennews.net.toutiaobase;

import com.evrovan.toptennews.base.feed.DataSource;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the app's channel names to the category ids of the Toutiao feed. Channels not listed here
 * have no Toutiao counterpart and are served by the app's own backend.
 */
public class ToutiaoChannelMapper {
    private static ToutiaoChannelMapper instance;

    private final Map<String, String> sources = new HashMap<String, String>();

    public static synchronized ToutiaoChannelMapper getInstance() {
        if (instance == null) {
            instance = new ToutiaoChannelMapper();
        }
        return instance;
    }

    private ToutiaoChannelMapper() {
        sources.put("头条", "news_hot");
        sources.put("本地", "news_local");
        sources.put("娱乐", "news_entertainment");
        sources.put("历史", "news_history");
        sources.put("军事", "news_military");
        sources.put("社会", "news_society");
        sources.put("体育", "news_sports");
        sources.put("汽车", "news_car");
        sources.put("商业", "news_finance");
        sources.put("股票", "stock");
        sources.put("互联网", "news_tech");
        sources.put("科学", "news_discovery");
        sources.put("数码", "digital");
        sources.put("美食", "news_food");
        sources.put("旅游", "news_travel");
        sources.put("育儿", "news_baby");
        sources.put("保健", "news_regimen");
        sources.put("女性时尚", "news_fashion");
        sources.put("星座", "news_astrology");
        sources.put("家居", "news_home");
        sources.put("动漫", "news_comic");
        sources.put("情感", "news_story");
        sources.put("电影", "movie");
        sources.put("读书", "news_culture");
        sources.put("奇趣", "funny");
        sources.put("大图视频", "video");
    }

    /**
     * Whether the channel has a Toutiao category at all, whatever the current data source.
     */
    public boolean hasChannel(String channel) {
        return channel != null && sources.containsKey(channel);
    }

    /**
     * Whether the channel is to be fetched from Toutiao now: it has a Toutiao category and the
     * cloud-configured data source is a Toutiao one.
     */
    public boolean hasSource(String channel) {
        return hasChannel(channel)
                && DataSource.isToutiao(DataSource.fromValue(CloudConfig.getIntValue(CloudConfigKey.DataSource)));
    }

    /**
     * The Toutiao category id of a channel, or null when it has none.
     */
    public String resolveSource(String channel) {
        return channel == null ? null : sources.get(channel);
    }
}
