package com.evrovan.toptennews.net.newslist.toutiao;

import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newslist.NewsListBase;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;

/**
 * Provider of the local ("本地") channel. The Toutiao local feed serves the city it was told
 * about, so a city chosen since the last upload is sent first (CityLocationRequest), and the list
 * is loaded once the server took it.
 */
public class ToutiaoPrecheckFetcher extends NewsListBase {
    private static final String LOCAL = "本地";

    private final ToutiaoNewsFetcher fetcher = new ToutiaoNewsFetcher(LOCAL);

    @Override
    public void load(final String category, final NewsRequestTask.LoadMode mode, final int contentSize,
                     final boolean delayed, final NewsRequestCallback data, final NewsListener listener) {
        Channel channel = ChannelManager.getInstance().getChannel(LOCAL);
        if (channel == null || LocationManager2.isLocalCityConfigured()) {
            fetcher.load(category, mode, contentSize, delayed, data, listener);
            return;
        }
        CityLocationRequest request = new CityLocationRequest.LocationBuilder()
                .setCityName(channel.getShortName())
                .upload(SeNewsApplication.getAppContext());
        if (request == null) {
            fetcher.load(category, mode, contentSize, delayed, data, listener);
            return;
        }
        // Runs when the upload's reply stored the city (LocationManager2.setLocalCity).
        LocationManager2.cityChangedCallback = new Runnable() {
            @Override
            public void run() {
                LocationManager2.cityChangedCallback = null;
                fetcher.load(category, mode, contentSize, delayed, data, listener);
            }
        };
        request.sendAsyncAuto();
    }
}
