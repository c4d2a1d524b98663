/*
 * Assembles the GET URL for a comment-tab request and wraps it, together with the caller's
 * JsonCallback, in a BaseRequest subclass. The nested Builder collects the article ids, page size,
 * offset and tab index through chained setters. build() then joins these with install and device
 * ids read from ToutiaoPrefs, fixed client fields and device details from ToutiaoRequestParams.
 * The result is one URL-encoded query string. The builder only produces the URL and the request
 * object.
 */
package com.evrovan.toptennews.net.comment;

import android.content.Context;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ToutiaoCommentRequest extends BaseRequest {

    public ToutiaoCommentRequest(String url, JsonCallback callback) {
        super(url, callback);
    }

    /**
     * Fields left unset keep Java defaults, so the ids, count and offset are sent as 0 and the
     * callback is null unless the matching setter is called; tabIndex is set to 0 explicitly by
     * the constructor.
     */
    public static class Builder {
        long groupId;
        long itemId;
        int count;
        int offset;
        int tabIndex;
        Context context;
        JsonCallback callback;

        public Builder(Context context) {
            this.context = context;
            tabIndex = 0;
        }

        public Builder setIds(long groupId, long itemId) {
            this.groupId = groupId;
            this.itemId = itemId;
            return this;
        }

        public Builder setCallback(JsonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
            return this;
        }

        /**
         * Returns the unencoded input if the named charset is unsupported, so it never throws;
         * with "utf-8", which every Java platform must support, the encoded form is returned, with
         * spaces as "+".
         */
        public static String urlEncode(String toEnc, String encoding) {
            String encoded = toEnc;

            try {
                encoded = URLEncoder.encode(toEnc, encoding);
            } catch (UnsupportedEncodingException e) {
            }

            return encoded;
        }

        /**
         * Adds a '&' only when the builder already holds a pair, so there is no leading separator:
         * the first call yields "group_id=5", the second "group_id=5&item_id=7". Only the value is
         * encoded, and it must be non-null because toString() is called on it.
         */
        private void appendParam(StringBuilder bui, String key, Object value) {
            if (bui.length() > 0) {
                bui.append("&");
            }
            bui.append(key);
            bui.append("=");
            bui.append(urlEncode(value.toString(), "utf-8"));
        }

        public ToutiaoCommentRequest build() {
            StringBuilder bui = new StringBuilder();
            // Both ids are read from stored preferences each time build() runs, so a reused
            // builder picks up their current values.
            long toutiaoIID = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            long toutiaoDeviceID = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);

            appendParam(bui, "group_id", groupId);
            appendParam(bui, "item_id", itemId);
            appendParam(bui, "count", count);
            appendParam(bui, "offset", offset);
            appendParam(bui, "tab_index", tabIndex);
            appendParam(bui, "iid", toutiaoIID);
            appendParam(bui, "device_id", toutiaoDeviceID);
            // The values from here to ssmix are fixed literals, sent unchanged whatever the
            // running device.
            appendParam(bui, "ac", "wifi");
            appendParam(bui, "channel", "app_download");
            appendParam(bui, "aid", "13");
            appendParam(bui, "app_name", "news_article");
            appendParam(bui, "version_code", "532");
            appendParam(bui, "version_name", "5.3.2");
            appendParam(bui, "device_platform", "android");
            appendParam(bui, "ab_client", "a1,c2,e1,f1,g2");
            appendParam(bui, "abflag", "1");
            appendParam(bui, "ssmix", "a");
            // Device-specific values are computed on each build; those taking a context use the
            // one given to the constructor.
            appendParam(bui, "device_type", ToutiaoRequestParams.getDeviceType());
            appendParam(bui, "device_brand", ToutiaoRequestParams.getDeviceBrand());
            appendParam(bui, "os_api", ToutiaoRequestParams.getOsApiLevel());
            appendParam(bui, "os_version", ToutiaoRequestParams.getOsVersion());
            appendParam(bui, "openudid", ToutiaoRequestParams.getOpenUdid(context));
            appendParam(bui, "manifest_version_code", "532");
            appendParam(bui, "resolution", ToutiaoRequestParams.getResolution(context));
            appendParam(bui, "dpi", ToutiaoRequestParams.getDpi(context));
            appendParam(bui, "update_version_code", "5320");

            // The encoded pairs follow the '?' in the order they were appended above.
            String url = "http://isub.snssdk.com/article/v1/tab_comments/?" + bui.toString();
            return new ToutiaoCommentRequest(url, callback);
        }
    }

}
