package com.evrovan.toptennews.net.toutiaobase.log;

import android.content.Context;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with the Toutiao log service. The reply carries the device_id and
 * install_id the feed requests must send, and the server_time the event log is stamped with.
 */
public class LogSettingsRequest extends BaseRequest {
    private static final String URL = "http://log.snssdk.com/service/2/device_register/";

    private LogSettingsRequest(String url, String body) {
        super(url, body);
    }

    /**
     * Posts the registration and returns the reply body, or null when the request fails. Runs on
     * the calling thread.
     */
    public <T> T requestSync(Class<T> classOfT) {
        return fetchBody(classOfT, 1, MediaType.parse("application/json"));
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LogSettingsRequest build() {
            JSONObject body = new JSONObject();
            try {
                body.put("header", deviceHeader(context));
            } catch (JSONException e) {
            }
            return new LogSettingsRequest(URL, body.toString());
        }
    }

    static JSONObject deviceHeader(Context context) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("aid", 13);
        header.put("app_name", "news_article");
        header.put("channel", "app_download");
        header.put("version_code", 532);
        header.put("version_name", "5.3.2");
        header.put("device_platform", "android");
        header.put("openudid", ToutiaoRequestParams.getOpenUdid(context));
        header.put("device_model", ToutiaoRequestParams.getDeviceType());
        header.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
        header.put("os_api", ToutiaoRequestParams.getOsApiLevel());
        header.put("os_version", ToutiaoRequestParams.getOsVersion());
        header.put("resolution", ToutiaoRequestParams.getResolution(context));
        header.put("density_dpi", ToutiaoRequestParams.getDpi(context));
        header.put("access", ToutiaoRequestParams.getNetworkType(context));
        return header;
    }
}
