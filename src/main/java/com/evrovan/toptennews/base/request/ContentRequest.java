package com.evrovan.toptennews.base.request;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.utils.BaseStationHelper;
import com.evrovan.toptennews.utils.DeviceIdentity;
import com.evrovan.toptennews.utils.ScreenUtils;

public class ContentRequest extends RequestBuilder<ContentRequest> {
    private void removeParam(String key) {
        params.remove(key);
    }

    public ContentRequest setApi(int api) {
        // Every setter removes the old value before putting the new one, so a key always holds at
        // most one value even when builders reuse or override common parameters.
        removeParam("api");
        params.put("api", api);
        return this;
    }

    public ContentRequest setLabel(String label) {
        removeParam("label");
        params.put("label", label);
        return this;
    }

    public ContentRequest setTopic(String topic) {
        removeParam("topic");
        params.put("topic", topic);
        return this;
    }

    public ContentRequest setHash(String hash) {
        removeParam("h");
        params.put("h", hash);
        return this;
    }

    public ContentRequest setFrom(String from) {
        removeParam("from");
        params.put("from", from);
        return this;
    }

    public ContentRequest setUrl(String url) {
        removeParam("url");
        params.put("url", url);
        return this;
    }

    public ContentRequest setImei(String imei) {
        removeParam("imei");
        params.put("imei", imei);
        return this;
    }

    public ContentRequest setTheme(SkinBinder.SkinMode theme) {
        // Only night mode writes "mode=night". Any other theme leaves any earlier mode value in
        // place.
        if (theme == SkinBinder.SkinMode.NIGHT_MODE) {
            removeParam("mode");
            params.put("mode", "night");
        }
        return this;
    }

    public ContentRequest setFontSize(int fontSize) {
        removeParam("fontsize");
        params.put("fontsize", fontSize);
        return this;
    }

    public ContentRequest setRefer(String refer) {
        removeParam("refer");
        params.put("refer", refer);
        return this;
    }

    public ContentRequest setPhone(int isPhone) {
        removeParam("phone");
        params.put("phone", isPhone);
        return this;
    }

    public ContentRequest setSimpleJson(int isSimpleJson) {
        removeParam("simplejson");
        params.put("simplejson", isSimpleJson);
        return this;
    }

    /**
     * The domain and common parameters must be set first, because later setters such as setTopic
     * and setLabel replace values that the common step may have written.
     */
    public ContentRequest buildContentRequest(Context context, String url, String topic, String labelId, String from, String refer, String listId, String docId, String ltrans, String dtrans, int newsTag) {
        setScheme("https://");
        setScheme("https://");
        setDomain(DomainConfig.getDomain(5));
        // addCommonParams sets api, h, imei, phone and simplejson through replacing setters, so
        // calling it twice does not duplicate those keys.
        addCommonParams(context);

        // Customized common parameters for content request
        addInt("words", 1);
        addString("cmd", "getcontent");
        setTheme(SkinBinder.getMode());
        setFontSize(SkinBinder.getFont().ordinal());
        setUrl(url);
        setTopic(topic);
        setLabel(labelId);
        setFrom(from);
        setRefer(refer);
        addString("listid", listId);
        addString("docid", docId);
        addInt("ad", 2);
        addInt("newstag", newsTag);
        addString("pn", ScreenUtils.getPhoneModel());
        addInt("jcid", BaseStationHelper.getBaseStationId());

        // ltrans and dtrans are sent only when they are non-empty; a null or empty value leaves
        // the key out entirely.
        if (!TextUtils.isEmpty(ltrans)) {
            addString("ltrans", ltrans);
        }
        if (!TextUtils.isEmpty(dtrans)) {
            addString("dtrans", dtrans);
        }
        return this;
    }

    public ContentRequest buildVideoRequest(Context context, String url, int at, String about,
                                            String labelId, String listId, String docId,
                                            String ltrans, String dtrans) {
        setDomain(DomainConfig.getDomain(7));
        addCommonParams(context);
        addString("cmd", "playvideo");
        // Video requests always use this fixed topic, whatever the caller passes elsewhere.
        setTopic("视频");
        addInt("playtype", 0);
        addInt("at", at);
        setUrl(url);
        addInt("action", 0);
        addString("about", about);
        setLabel(labelId);
        addString("listid", listId);
        addString("docid", docId);

        if (!TextUtils.isEmpty(ltrans)) {
            addString("ltrans", ltrans);
        }
        if (!TextUtils.isEmpty(dtrans)) {
            addString("dtrans", dtrans);
        }
        return this;
    }

    public ContentRequest buildBannewsRequest(Context context, String docId, String bannewsRz, String bannewsFroms) {
        setDomain(DomainConfig.getDomain(2));
        addCommonParams(context);
        addString("cmd", "bannews");
        addString("rz", bannewsRz);
        addString("froms", bannewsFroms);
        // The document id is sent under the "url" key for this command.
        setUrl(docId);
        return this;
    }

    public ContentRequest buildAdRequest(Context context) {
        setDomain(DomainConfig.getDomain(15));
        addCommonParams(context);
        addString("cmd", "getad");
        addInt("ad", 2);
        return this;
    }

    public ContentRequest buildChannelListRequest(Context context) {
        setDomain(DomainConfig.getDomain(4));
        addCommonParams(context);
        addString("cmd", "getchlist");
        return this;
    }

    public ContentRequest buildBlacklistRequest(Context context, int params) {
        setDomain(DomainConfig.getDomain(3));
        addCommonParams(context);
        addString("cmd", "blacklist");
        addInt("lastindex", params);
        return this;
    }

    public ContentRequest buildPushRequest(Context context, long windowIndex, long params, String from) {
        setDomain(DomainConfig.getDomain(8));
        addCommonParams(context);
        addString("cmd", "getpush");
        addString("f", from);
        // lastindex is always sent as 0 here. Paging uses window_index, and t carries the caller's
        // value.
        addInt("lastindex", 0);
        addLong("window_index", windowIndex);
        addLong("t", params);
        return this;
    }

    public ContentRequest addCommonParams(Context context) {
        String hash = ScreenUtils.getHashId(context);
        String imei = ScreenUtils.getImei(context);
        String v = ScreenUtils.getVersionName(context);
        String r = ScreenUtils.getRParam();
        String r1 = ScreenUtils.getR1Param();

        setApi(ApiConfig.apiVersion);
        addString("appid", "YOUR_APP_ID");

        setHash(hash);
        setImei(imei);
        setPhone(1);
        setSimpleJson(1);

        addString("v", v);
        addString("r", r);
        addString("r1", r1);

        addString("mid", DeviceIdentity.getDeviceIdHash());
        addString("xid", DeviceIdentity.getXid());
        addString("sys", "android");

        addInt("clab", CloudConfig.getIntValue(CloudConfigKey.LAB_RES));

        addString("pkg", SeNewsApplication.getCachedPackageName());

        // Runs last, so the shared parameters from ScreenUtils are applied after the builder's own
        // common values.
        ScreenUtils.putCommonParams(SeNewsApplication.getAppContext(), params);
        return this;
    }
}
