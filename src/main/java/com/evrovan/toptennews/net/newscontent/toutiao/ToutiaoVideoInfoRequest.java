/*
 * Builds a GET-style video info request by appending a query string to a caller-supplied URL. The
 * Builder holds a Context for the device details, and build joins install and device ids from
 * ToutiaoPrefs, device values from ToutiaoRequestParams and fixed client fields through
 * appendParam. The resulting URL goes to BaseRequest together with either a listener or a
 * callback.
 */
package com.evrovan.toptennews.net.newscontent.toutiao;

import android.content.Context;

import com.evrovan.callback.ResultListener;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ToutiaoVideoInfoRequest extends BaseRequest {
    public ToutiaoVideoInfoRequest(String url, ResponseCallback callback) {
        super(url, callback);
    }

    public ToutiaoVideoInfoRequest(String url, ResultListener listener) {
        super(url, listener);
    }

    public static class Builder {
        /**
         * Used only for the openudid, resolution and dpi values.
         */
        Context context;
        String url;
        com.evrovan.callback.JsonCallback listener;
        /**
         * When no listener is set, build falls back to this callback, even if it is null.
         */
        JsonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public ToutiaoVideoInfoRequest.Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ToutiaoVideoInfoRequest.Builder setListener(com.evrovan.callback.JsonCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the value unchanged if the named encoding is not supported.
         */
        public static String urlEncode(String value, String encoding) {
            try {
                return URLEncoder.encode(value, encoding);
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        /**
         * A separator is added only between pairs, so there is never a leading or trailing "&":
         * ("iid", 5) then ("ac", "wifi") gives "iid=5&ac=wifi". The value must be non-null because
         * toString is called on it.
         */
        private void appendParam(StringBuilder builder, String key, Object value) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            builder.append(key);
            builder.append("=");
            builder.append(urlEncode(value.toString(), "utf-8"));
        }

        public ToutiaoVideoInfoRequest build() {
            StringBuilder builder = new StringBuilder();
            // The install and device ids are read again on every build.
            long install_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            long device_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
            appendParam(builder, "iid", install_id);
            appendParam(builder, "device_id", device_id);
            appendParam(builder, "ac", "wifi");
            appendParam(builder, "channel", "app_download");
            appendParam(builder, "aid", "13");
            appendParam(builder, "app_name", "news_article");
            appendParam(builder, "version_code", "532");
            appendParam(builder, "version_name", "5.3.2");
            appendParam(builder, "device_platform", "android");
            appendParam(builder, "ab_client", "a1,c2,e1,f1,g2");
            appendParam(builder, "abflag", "1");
            appendParam(builder, "ssmix", "a");
            appendParam(builder, "device_type", ToutiaoRequestParams.getDeviceType());
            appendParam(builder, "device_brand", ToutiaoRequestParams.getDeviceBrand());
            appendParam(builder, "os_api", ToutiaoRequestParams.getOsApiLevel());
            appendParam(builder, "os_version", ToutiaoRequestParams.getOsVersion());
            appendParam(builder, "openudid", ToutiaoRequestParams.getOpenUdid(context));
            appendParam(builder, "manifest_version_code", "532");
            appendParam(builder, "resolution", ToutiaoRequestParams.getResolution(context));
            appendParam(builder, "dpi", ToutiaoRequestParams.getDpi(context));
            appendParam(builder, "update_version_code", "5320");

            // setUrl must be called before build, since the query is appended after "?" to
            // whatever url holds.
            String requestUrl = url + "?" + builder.toString();

            // When both are set, the listener takes precedence; otherwise the callback is used.
            if (listener != null) {
                return new ToutiaoVideoInfoRequest(requestUrl, listener);
            } else {
                return new ToutiaoVideoInfoRequest(requestUrl, callback);
            }
        }
    }

}
