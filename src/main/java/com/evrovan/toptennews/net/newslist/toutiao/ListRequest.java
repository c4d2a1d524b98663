/*
 * Builds and runs one request for a page of a news channel's list, then turns the reply into a
 * NewsResult for a NewsCallback. Builder collects the channel, load mode and callback. Its build()
 * reads the stored install ID, device ID and a one-time flag from ToutiaoPrefs. While the flag is
 * unset, it makes a RequestBuilder with install values in the path and request values in a form
 * body, then sets the flag; after that, each build puts all parameters into a query URL. Each
 * ListRequest owns a BaseRequest that calls back into it: onBefore stamps the time and sends a
 * one-time stats ping, parseNetworkResponse decodes the bytes and has the callback parse the list,
 * and onResponse or onError report the outcome under the same request id.
 */
package com.evrovan.toptennews.net.newslist.toutiao;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Request;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.net.newslist.NewsCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.NewsResult;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoChannelMapper;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoHostProvider;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.stats.ReportFlagsExt;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

/**
 * Each instance is both the request wrapper and the ResponseCallback its own BaseRequest reports
 * to, so it serves one fetch; create it through Builder, then call start().
 */
public class ListRequest extends ResponseCallback {
    private static final String TAG = ListRequest.class.getSimpleName();

    public static class Builder {
        Context context = null;

        public enum LoadMode {
            Refresh,
            LoadMore
        }

        /**
         * Set on the first buildRequestValues call and reused afterwards, so every later body
         * built by the same Builder reports that same refresh second.
         */
        private long lastRefreshTime = 0;

        /**
         * Fallback location sent by buildRequestValues when LocationManager2 has no fix; these
         * start at zero.
         */
        private long lastLocTime = 0;
        private int lastLocMode = 0;
        private double lastLatitude = 0;
        private double lastLongitude = 0;

        private String channel;
        private NewsCallback handler;
        private LoadMode loadMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoadMode(LoadMode loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        public Builder setHandler(NewsCallback handler) {
            this.handler = handler;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Writes key=value& with the value URL-encoded as UTF-8 and skips null values, so absent
         * keys never appear; the trailing '&' is left for the caller to strip. For example, key
         * city with value "a b" adds city=a+b&.
         */
        private void appendParam(StringBuilder sb, String key, Object value) {
            if (value == null) {
                return;
            }
            sb.append(key);
            sb.append("=");
            sb.append(urlEncode(value.toString(), "utf-8"));
            sb.append("&");
        }

        /**
         * Maps the channel's display name to the category the server expects, through
         * ToutiaoChannelMapper.
         */
        private String getCategory() {
            return ToutiaoChannelMapper.getInstance().resolveSource(channel);
        }

        /**
         * Returns null as soon as either the stored install ID or the device ID is 0, before any
         * parameter is written; otherwise returns the whole list ending in '&'.
         */
        private String buildQueryString() {
            long iid = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            if (iid == 0) {
                return null;
            }

            long did = ToutiaoPrefs.getInstance()
                    .getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
            if (did == 0) {
                return null;
            }

            StringBuilder sb = new StringBuilder();

            // A null channel and the 推荐 channel send no category; every other channel sends its
            // mapped one.
            if (channel != null && !channel.equals("推荐")) {
                appendParam(sb, "category", getCategory());
            }

            appendParam(sb, "count", 20);

            // Only a null or 推荐 channel pages by time. Refresh sends min_behot_time; any other
            // mode, null included, sends max_behot_time. Each comes from the per-channel map in
            // ToutiaoPrefs, or is the current Unix second when the map has no entry (12345678 ms
            // gives 12345).
            if (channel == null || channel.equals("推荐")) {
                if (loadMode == LoadMode.Refresh) {
                    Integer minBehot = ToutiaoPrefs.minBehotTimes.get(channel);
                    if (minBehot == null) {
                        minBehot = (int) (new Date().getTime() / 1000);
                    }

                    appendParam(sb, "min_behot_time", minBehot);
                } else {
                    Integer maxBehot = ToutiaoPrefs.maxBehotTimes.get(channel);
                    if (maxBehot == null) {
                        maxBehot = (int) (new Date().getTime() / 1000);
                    }

                    appendParam(sb, "max_behot_time", maxBehot);
                }
            }

            // Unlike buildRequestValues, this sends the current second on every build rather than
            // a cached one.
            appendParam(sb, "last_refresh_sub_entrance_interval", new Date().getTime() / 1000);

            boolean hasLoc = false;
            LocationManager2.LocationInfo locInfo = LocationManager2.getInstance(context).getLocationInfo();
            if (locInfo != null) {
                hasLoc = true;
                // Coordinates go out as six-decimal strings, e.g. 39.9 becomes "39.900000", and
                // the fix time is cut from milliseconds to whole seconds.
                appendParam(sb, "bd_latitude", String.format("%.6f", locInfo.latitude));
                appendParam(sb, "bd_longitude", String.format("%.6f", locInfo.longitude));
                appendParam(sb, "bd_loc_time", locInfo.time / 1000 + "");
                appendParam(sb, "loc_mode", 5 + "");
                if (locInfo.city != null) {
                    appendParam(sb, "bd_city", locInfo.city);
                    appendParam(sb, "city", locInfo.city);
                }
            }

            // Without a fix, zero coordinates and zero time are sent while loc_mode stays 5, so
            // these keys are present either way.
            if (!hasLoc) {
                appendParam(sb, "bd_latitude", 0.0);
                appendParam(sb, "bd_longitude", 0.0);
                appendParam(sb, "bd_loc_time", 0L);
                appendParam(sb, "loc_mode", 5);
            }

            // For the 本地 channel, user_city is the short name that ChannelManager holds for that
            // channel.
            if (channel != null && channel.equals("本地")) {
                appendParam(sb, "user_city", ChannelManager.getInstance()
                        .getChannel("本地").getShortName());
            }

            appendParam(sb, "lac", 0);
            appendParam(sb, "cid", 0);

            // The IDs checked at the top are sent here, together with fixed client identification
            // strings and device details from ToutiaoRequestParams.
            appendParam(sb, "iid", iid);
            appendParam(sb, "device_id", did);
            appendParam(sb, "ac", "wifi");
            appendParam(sb, "channel", "app_download");
            appendParam(sb, "aid", "13");
            appendParam(sb, "app_name", "news_article");
            appendParam(sb, "version_code", "532");
            appendParam(sb, "version_name", "5.3.2");
            appendParam(sb, "device_platform", "android");
            appendParam(sb, "ab_client", "a1,c2,e1,f1,g2");
            appendParam(sb, "abflag", "1");
            appendParam(sb, "ssmix", "a");
            appendParam(sb, "device_type", ToutiaoRequestParams.getDeviceType());
            appendParam(sb, "device_brand", ToutiaoRequestParams.getDeviceBrand());
            appendParam(sb, "os_api", ToutiaoRequestParams.getOsApiLevel());
            appendParam(sb, "os_version", ToutiaoRequestParams.getOsVersion());
            appendParam(sb, "openudid", ToutiaoRequestParams.getOpenUdid(context));
            appendParam(sb, "manifest_version_code", "532");
            appendParam(sb, "resolution", ToutiaoRequestParams.getResolution(context));
            appendParam(sb, "dpi", ToutiaoRequestParams.getDpi(context));
            appendParam(sb, "update_version_code", "5320");

            String query = sb.toString();
            return query;
        }

        /**
         * Returns null when either ID is 0. Otherwise returns only category, the IDs, the client
         * fields and user_city, which build() places in the URL path of the body-carrying request.
         */
        private ContentValues buildInstallValues() {
            ContentValues values = null;
            long iid = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            if (iid != 0) {
                long did = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
                if (did != 0) {
                    values = new ContentValues();

                    if (channel != null && !channel.equals("推荐")) {
                        values.put("category", getCategory());
                    }

                    values.put("iid", iid);
                    values.put("device_id", did);
                    values.put("ac", "wifi");
                    values.put("channel", "app_download");
                    values.put("aid", "13");
                    values.put("app_name", "news_article");
                    values.put("version_code", "532");
                    values.put("version_name", "5.3.2");
                    values.put("device_platform", "android");
                    values.put("ab_client", "a1,c2,e1,f1,g2");
                    values.put("abflag", "1");
                    values.put("ssmix", "a");
                    values.put("device_type", ToutiaoRequestParams.getDeviceType());
                    values.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
                    values.put("os_api", ToutiaoRequestParams.getOsApiLevel());
                    values.put("os_version", ToutiaoRequestParams.getOsVersion());
                    values.put("openudid", ToutiaoRequestParams.getOpenUdid(context));
                    values.put("manifest_version_code", "532");
                    values.put("resolution", ToutiaoRequestParams.getResolution(context));
                    values.put("dpi", ToutiaoRequestParams.getDpi(context));
                    values.put("update_version_code", "5320");

                    if (channel != null && channel.equals("本地")) {
                        values.put("user_city", ChannelManager.getInstance()
                                .getChannel("本地").getShortName());
                    }
                }
            }
            return values;
        }

        /**
         * Unlike the other two builders, this one does not check the IDs and always returns a map,
         * so zero IDs are sent as 0; build() uses these values as the form body.
         */
        private ContentValues buildRequestValues() {
            long iid = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            long did = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);

            ContentValues values = new ContentValues();
            values.put("count", 20);

            if (lastRefreshTime == 0) {
                lastRefreshTime = new Date().getTime();
            }

            values.put("last_refresh_sub_entrance_interval", lastRefreshTime / 1000);

            boolean hasLoc = false;
            LocationManager2.LocationInfo locInfo = LocationManager2.getInstance(context).getLocationInfo();
            if (locInfo != null) {
                hasLoc = true;
                values.put("bd_latitude", String.format("%.6f", locInfo.latitude));
                values.put("bd_longitude", String.format("%.6f", locInfo.longitude));
                // bd_loc_time is stored as whole seconds in a long, while the coordinates above
                // are strings.
                values.put("bd_loc_time", (long) (locInfo.time / 1000));
                values.put("loc_mode", 5);
                if (locInfo.city != null) {
                    values.put("bd_city", locInfo.city);
                    values.put("city", locInfo.city);
                }
            }

            if (channel != null && channel.equals("本地")) {
                values.put("user_city", ChannelManager.getInstance()
                        .getChannel("本地").getShortName());
            }

            // Without a fix, the builder's stored last-known location and mode are sent instead of
            // the zeros that buildQueryString uses.
            if (!hasLoc) {
                values.put("bd_latitude", lastLatitude);
                values.put("bd_longitude", lastLongitude);
                values.put("bd_loc_time", lastLocTime);
                values.put("loc_mode", lastLocMode);
            }

            if (channel != null && !channel.equals("推荐")) {
                values.put("category", getCategory());
            }
            values.put("lac", 0);
            values.put("cid", 0);
            // recent_apps and the ac value from getNetworkTypeWifi appear only in this body
            // variant.
            values.put("recent_apps", ToutiaoRequestParams.getRecentApps(context));
            values.put("iid", iid);
            values.put("device_id", did);
            values.put("ac", ToutiaoRequestParams.getNetworkTypeWifi());
            values.put("channel", "app_download");
            values.put("aid", "13");
            values.put("app_name", "news_article");
            values.put("version_code", "532");
            values.put("version_name", "5.3.2");
            values.put("device_platform", "android");
            values.put("ab_client", "a1,c2,e1,f1,g2");
            values.put("abflag", "1");
            values.put("ssmix", "a");
            values.put("device_type", ToutiaoRequestParams.getDeviceType());
            values.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
            values.put("os_api", ToutiaoRequestParams.getOsApiLevel());
            values.put("os_version", ToutiaoRequestParams.getOsVersion());
            values.put("openudid", ToutiaoRequestParams.getOpenUdid(context));
            values.put("manifest_version_code", "532");
            values.put("resolution", ToutiaoRequestParams.getResolution(context));
            values.put("dpi", ToutiaoRequestParams.getDpi(context));
            values.put("update_version_code", "5320");

            return values;
        }

        public ListRequest build() {
            // One id per build; the ListRequest passes it to every callback and stats ping, so a
            // result, error and ping can be matched.
            String requestId = ScreenUtils.getUUID();

            ListRequest listRequest = null;
            boolean post = ToutiaoPrefs.getInstance()
                    .getBoolean(ToutiaoPrefs.ToutiaoPrefKey.Conf_ListRequestPosted);

            // The flag picks the form. True gives a plain URL with every parameter in its query;
            // false gives the single body request in the else branch.
            if (post) {
                String queryStr = buildQueryString();
                // Drops the '&' that appendParam leaves after the last pair, e.g.
                // "count=20&iid=7&" becomes "count=20&iid=7".
                if (queryStr != null && queryStr.length() > 0) {
                    queryStr = queryStr.substring(0, queryStr.length() - 1);
                }

                // The host comes from ToutiaoHostProvider, which is given the default host name to
                // resolve.
                String baseUrl = "http://"
                        + ToutiaoHostProvider.getInstance(context).resolveHost("ic.snssdk.com");
                baseUrl += "/2/article/v34/stream/?" + queryStr;

                listRequest = new ListRequest(baseUrl, handler, loadMode, channel, requestId);
            } else {
                ContentValues values = buildInstallValues();
                ContentValues requestValues = buildRequestValues();

                StringBuilder sb = new StringBuilder();
                // ContentValues iterates its backing map in no fixed order, so the body's
                // parameter order can differ from the put order; null entries and null values are
                // skipped.
                for (Map.Entry<String, Object> e : requestValues.valueSet()) {
                    if (e == null) {
                        continue;
                    }

                    if (e.getValue() == null) {
                        continue;
                    }

                    sb.append(e.getKey() + "="
                            + ListRequest.urlEncode(e.getValue().toString(), "UTF-8"));

                    sb.append('&');
                }

                // remove last '&'
                String contentStr = null;
                // An empty map leaves contentStr null, so start() later sees an empty body.
                if (sb.length() > 0) {
                    contentStr = sb.subSequence(0, sb.length() - 1).toString();
                }
                // The flag is set before the request is even sent, so every later build() takes
                // the query-URL branch.
                ToutiaoPrefs.getInstance().setBoolean(ToutiaoPrefs.ToutiaoPrefKey.Conf_ListRequestPosted,
                        true);

                // A POST sends no parameters besides its body, so the install values go into the
                // address.
                StringBuilder path = new StringBuilder("2/article/v34/stream/");
                // The first pair gets '?' and each later pair '&'; when the install values are
                // null, the path has no query at all.
                if (values != null) {
                    char sep = '?';
                    for (Map.Entry<String, Object> e : values.valueSet()) {
                        if (e.getValue() != null) {
                            path.append(sep).append(e.getKey()).append('=')
                                    .append(ListRequest.urlEncode(e.getValue().toString(), "UTF-8"));
                            sep = '&';
                        }
                    }
                }
                // Domain, path and body go into one RequestBuilder, and that config is handed
                // straight to BaseRequest by the first constructor.
                RequestBuilder config = new RequestBuilder();
                config.setDomain(ToutiaoHostProvider.getInstance(context)
                        .resolveHost("ic.snssdk.com"))
                        .setPath(path.toString())
                        .setBody(contentStr);

                listRequest = new ListRequest(config, handler, loadMode, channel, requestId);
            }

            return listRequest;
        }
    }

    /**
     * Encodes as form data, so a space becomes '+' and '&' becomes %26; if the named encoding is
     * unsupported, the input is returned unencoded.
     */
    public static String urlEncode(String s, String encoding) {
        try {
            return URLEncoder.encode(s, encoding);
        } catch (final UnsupportedEncodingException e) {
            return s;
        }
    }

    // True when the first non-whitespace byte is not '{', i.e. the body still has to be XOR-decoded.
    private boolean isPlainJson(byte[] raw) {
        // Null or empty input returns false, which sends parseBody down the plain-string path.
        if (raw == null || raw.length == 0) {
            return false;
        }

        int pos = 0;
        for (; pos < raw.length; pos++) {
            if (raw[pos] != ' ' && raw[pos] != '\t' && raw[pos] != '\r' && raw[pos] != '\n') {
                break;
            }
        }
        // An all-whitespace body falls back to its first byte, which is whitespace and so not '{',
        // giving true.
        if (pos >= raw.length) {
            pos = 0;
        }

        return !(raw[pos] == '{');
    }

    // XORs each byte with a repeating four-byte key.
    private static char[] decodeXor(byte[] data, int len, int start) {
        final int[] KEYS = {
                0x00, 0x00, 0x00, 0x00
        };

        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            // Byte i uses key entry (start + i) % 4, so with start 0 byte 5 uses entry 1. The &
            // 0xff maps the signed result to 0..255, so each byte becomes exactly one char and
            // multi-byte UTF-8 sequences are not recombined.
            result[i] = (char) ((data[i] ^ KEYS[(start + i) % 4]) & 0xff);
        }

        return result;
    }

    /**
     * Guards onBefore so the start-of-list ping goes out at most once per instance, even if the
     * request is sent again.
     */
    boolean statsReported = false;

    private NewsCallback resultHandler;

    /**
     * Stamped in onBefore, when the request is about to go out; this value is what the callback
     * receives as the result's time.
     */
    private Date responseTime;
    Builder.LoadMode loadMode;
    String channel;

    private RequestBuilder requestConfig;

    private BaseRequest downloader;

    /**
     * Derived from loadMode in configure, and used for the callback's success and error reports.
     */
    private NewsRequestTask.LoadMode taskType;

    private String requestId;

    /**
     * Must be called after construction to send anything. A body in the config selects the tagged
     * send; otherwise the plain send is used, both with the same policy value.
     */
    public void start() {
        if (downloader == null) {
            throw new RuntimeException("Downloader 不能为空");
        }
        if (TextUtils.isEmpty(requestConfig.body)) {
            downloader.sendAsyncWithPolicy(4);
        } else {
            downloader.sendAsyncWithTagAndPolicy(4);
        }
    }

    /**
     * Refresh maps to TASK_REFRESH_DATA; LoadMore and null both map to TASK_LOAD_DATA.
     */
    public void configure(RequestBuilder config, NewsCallback handler, Builder.LoadMode mode,
            String channel, String requestId) {
        this.requestConfig = config;
        this.resultHandler = handler;
        this.loadMode = mode;
        this.channel = channel;
        this.requestId = requestId;
        this.taskType = loadMode == Builder.LoadMode.Refresh ? NewsRequestTask.LoadMode.TASK_REFRESH_DATA
                : NewsRequestTask.LoadMode.TASK_LOAD_DATA;
    }

    public ListRequest(RequestBuilder config, NewsCallback handler, Builder.LoadMode mode,
            String channel, String requestId) {
        // The downloader is created before configure, and both constructors pass this object as
        // its callback.
        downloader = new BaseRequest(config, this);
        configure(config, handler, mode, channel, requestId);
    }

    public ListRequest(String baseUrl, NewsCallback handler, Builder.LoadMode mode, String channel,
            String requestId) {
        downloader = new BaseRequest(baseUrl, this);
        // Here the config is the one BaseRequest built from the URL, so start() checks that
        // config's body.
        RequestBuilder config = downloader.getRequestParams();
        configure(config, handler, mode, channel, requestId);
    }

    @Override
    public void onError(Call pRequestParams, Exception pException) {
        super.onError(pRequestParams, pException);
        ReportFlagsExt.success = false;
        resultHandler.onFetchError(channel, taskType, -1, requestId);
    }

    @Override
    public void onResponse(Object response, int id) {
        deliverResult((NewsResult) response, id);
    }

    /**
     * A null result reaches the base class but not the handler, so an empty or unparsed reply
     * produces neither a result nor an error callback.
     */
    public void deliverResult(NewsResult result, int id) {
        super.onResponse(result, id);
        if (result != null) {
            resultHandler.onFetchResult(channel, taskType, responseTime, true, result, requestId);
        }
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        responseTime = new Date();
        if (!statsReported) {
            statsReported = true;
            if (loadMode == Builder.LoadMode.Refresh) {
                PbiReporter.pingListStartUpdate(true, requestId);
            } else {
                PbiReporter.pingListStartLoadMore(true, requestId);
            }
        }
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
    }

    @Override
    public void onProgress(long total, long current, int id) {
        super.onProgress(total, current, id);
    }

    @Override
    public Object parseNetworkResponse(Response pResponse, Call pRequestParams)
            throws Exception {
        return parseBody(pResponse, pRequestParams);
    }

    /**
     * Returns null when the response or the decoded text is empty, and in that case leaves the
     * ReportFlagsExt fields untouched.
     */
    public NewsResult parseBody(Response pResponse, Call pRequestParams) throws Exception {
        NewsResult result = null;
        super.parseNetworkResponse(pResponse, pRequestParams);
        if (pResponse != null) {
            // bytes() reads and consumes the whole body, so it can be read only once per response.
            byte[] raw = pResponse.body().bytes();
            if (raw != null) {
                final int length = raw.length;
                String xorsb;
                // Text whose first non-whitespace byte is not '{' is XOR-decoded from key phase 0;
                // text that starts with '{' is read with the platform default charset.
                if (isPlainJson(raw)) {
                    xorsb = new String(decodeXor(raw, length, 0));
                } else {
                    xorsb = new String(raw);
                }
                if (!TextUtils.isEmpty(xorsb)) {
                    // Success and the response time are recorded before parsing, so they stay set
                    // even if fetchList returns null.
                    ReportFlagsExt.responseTime = System.currentTimeMillis();
                    ReportFlagsExt.success = true;
                    // Parsing is handed to the callback with the same mode mapping as configure
                    // and an empty last argument; its return value is what this method returns.
                    result = resultHandler.fetchList(channel, loadMode == Builder.LoadMode.Refresh ? NewsRequestTask.LoadMode.TASK_REFRESH_DATA
                            : NewsRequestTask.LoadMode.TASK_LOAD_DATA, responseTime, true,
                            xorsb, "");
                }
            }
        }

        return result;
    }

}
