/*
 * Builds and sends a news-list request: fluent setters add query parameters through the inherited
 * add helpers and keep the category, mode, cacheable flag, format flags and NewsCallback. build
 * then adds the base, device, location, flag and uuid parameters and wraps this request with a
 * NewsRequestTask in a BaseRequest; start sends it. build must precede start, and setGzip and
 * setJson must precede build because appendFlags reads them there. Results reach the listener
 * through that NewsRequestTask.
 */
package com.evrovan.toptennews.net.newslist;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.BaseStationHelper;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.network.NetworkUtils;

public class NewsListRequest extends ContentRequest {

    public NewsListRequest() {
        super();
    }

    /**
     * Fixes the scheme and domain first, then adds the common parameters, the getnewslist command
     * and the five device values passed in.
     */
    private void addBaseParams(String sn, String mn, String pn, String aid, int jcid) {
        setScheme("https://");
        url = DomainConfig.getDomain(6);
        addCommonParams(SeNewsApplication.getAppContext());
        addString("cmd", "getnewslist");
        addString("sn", sn);
        addString("mn", mn);
        addString("pn", pn);
        addString("aid", aid);
        addInt("jcid", jcid);

        LocationManager2.LocationInfo loc = LocationManager2.getInstance(SeNewsApplication.getAppContext()).getLocationInfo();
        // Location is sent only when info exists and is marked valid. Coordinates are scaled by
        // 100000 and truncated, so latitude 39.123456 becomes 3912345; loctime is converted from
        // milliseconds to seconds (1500 gives 1); loctype is 4 for GPS and 5 for any other type.
        if (loc != null && loc.valid) {
            addLong("lat", (long)(loc.latitude * 100000));
            addLong("lon", (long)(loc.longitude * 100000));
            addString("lcity", loc.city);
            addLong("loctime", loc.time / 1000);
            addInt("loctype", loc.type == LocationManager2.LocationInfo.LocationType.GPS ? 4 : 5);
        }
    }

    /**
     * Base parameters go first, then client id, play group, network type, flags and uuid. The uuid
     * is stored in a field so build hands the same value to NewsRequestTask.
     */
    protected void addRequestParams() {
        Context context = SeNewsApplication.getAppContext();

        addBaseParams(ScreenUtils.getSerialNumber(), ScreenUtils.getManufacturer(),
                ScreenUtils.getPhoneModel(), ScreenUtils.getAndroidId(context),
                BaseStationHelper.getBaseStationId());

        addString("cid", AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Push_Client_ID));
        addInt("playg", CloudConfig.getIntValue(CloudConfigKey.PLAY_GROUP));
        // Any connection that isn't Wi-Fi, including none, is sent as "mobile".
        addString("nt", NetworkUtils.isWifi(SeNewsApplication.getAppContext()) ? "wifi" : "mobile");
        appendFlags();

        // 统计用的uuid
        uuid = ScreenUtils.getUUID();
        addString("todayreaduuid", uuid);
    }

    /**
     * The value sent as b is the channel's display title when ChannelManager knows the category,
     * else the category itself; a value of "视频" is sent as "大图视频".
     */
    public NewsListRequest setCategory(String category) {
        this.category = category;

        String b = category;
        Channel channel = ChannelManager.getInstance().getChannel(category);
        if (channel != null) {
            b = channel.getDisplayTitle();
        }
        if ("视频".equals(b)) {
            b = "大图视频";
        }
        addString("b", b);
        return this;
    }

    /**
     * Refresh adds mode=up and ac=refresh, load adds mode=down and ac=load. A null mode is stored
     * first and then throws NullPointerException at the switch.
     */
    public NewsListRequest setMode(NewsRequestTask.LoadMode mode) {
        this.mode = mode;

        switch (mode) {
            case TASK_REFRESH_DATA:
                addString("mode", "up");
                addString("ac", "refresh");
                break;

            case TASK_LOAD_DATA:
                addString("mode", "down");
                addString("ac", "load");
                break;

            default:
                break;
        }
        return this;
    }

    public NewsListRequest setType(int type) {
        addInt("t", type);
        return this;
    }

    public NewsListRequest setCount(int count) {
        addInt("count", count);
        return this;
    }

    public NewsListRequest setLastIndex(long lastIndex) {
        addLong("lastindex", lastIndex);
        return this;
    }

    public NewsListRequest setMaxIndex(long maxIndex) {
        addLong("maxindex", maxIndex);
        return this;
    }

    public NewsListRequest setGzip(boolean gzip) {
        flagGzip = gzip;
        return this;
    }

    public NewsListRequest setJson(boolean json) {
        flagJson = json;
        return this;
    }

    public NewsListRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public NewsListRequest setListener(NewsCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only true adds ad=2; false adds nothing.
     */
    public NewsListRequest setAd(boolean bad) {
        if (bad) {
            addInt("ad", 2);
        }
        return this;
    }

    /**
     * Both flags give f=gj, gzip alone g, json alone j; with neither, f is still sent with an
     * empty value.
     */
    private void appendFlags() {
        String flags = "";
        if (flagGzip) {
            flags += "g";
        }
        if (flagJson) {
            flags += "j";
        }
        addString("f", flags);
    }

    public NewsListRequest setTimestamps(long time1, long time2, long rc,
                                         int n1, int n2, int n3) {
        addLong("ts1", time1);
        addLong("ts2", time2);
        addLong("rc", rc);
        addInt("tpt", n1);
        addInt("bpt", n2);
        addInt("dbpt", n3);

        return this;
    }

    /**
     * The task captures category, cacheable, mode, listener and uuid as they are at this call, so
     * setters called afterwards don't reach it.
     */
    public NewsListRequest build() {
        addRequestParams();

        NewsRequestTask task = new NewsRequestTask(this, category, cacheable, mode, listener, uuid);
        downloader = new BaseRequest(this, task);
        return this;
    }

    /**
     * Throws if build has not run. An empty inherited body selects sendAsync, otherwise
     * sendAsyncWithTag.
     */
    public void start() {
        if (downloader == null)
            throw new RuntimeException("Downloader 不能为空");

        if (TextUtils.isEmpty(body)) {
            downloader.sendAsync();
        } else {
            downloader.sendAsyncWithTag();
        }
    }

    private BaseRequest downloader;
    String category;
    NewsRequestTask.LoadMode mode;
    boolean flagGzip;
    boolean flagJson;
    boolean cacheable;
    NewsCallback listener;
    private String uuid;

}
