/*
 * Builds the article-information request that ToutiaoArticleFetcher runs for related news. It puts
 * the ids and aggregation type, the install and device ids stored in ToutiaoPrefs, fixed client
 * identity fields and the current device details into one ContentValues. That set goes to a
 * RequestBuilder along with the host and path. No Context argument is needed, because the device
 * values that depend on context read the application context.
 */
package com.evrovan.toptennews.net.newscontent.toutiao;

import android.content.ContentValues;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

public class ToutiaoInfoRequest extends BaseRequest {
    /**
     * Two constructors exist, so the overload is chosen by the static type of the callback passed
     * in build.
     */
    public ToutiaoInfoRequest(RequestBuilder builder, ResultListener listener) {
        super(builder, listener);
    }

    public ToutiaoInfoRequest(RequestBuilder builder, ResponseCallback responseCallback) {
        super(builder, responseCallback);
    }

    public static class Builder {
        long groupId;
        long itemId;
        /**
         * Defaults to 1. ToutiaoArticleFetcher always calls setAggrType, which overrides this even
         * with 0.
         */
        int aggrType = 1;
        com.evrovan.callback.JsonCallback handler;
        JsonCallback listener;

        public Builder setIds(long groupId, long itemId) {
            this.groupId = groupId;
            this.itemId = itemId;
            return this;
        }

        public Builder setAggrType(int aggrType) {
            this.aggrType = aggrType;
            return this;
        }

        public Builder setHandler(com.evrovan.callback.JsonCallback handler) {
            this.handler = handler;
            return this;
        }

        public ToutiaoInfoRequest build() {
            ContentValues params = new ContentValues();
            // Both ids are read from preferences on every build, so values stored later affect
            // only requests built afterwards.
            long iid = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            long deviceId = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
            params.put("group_id", groupId);
            params.put("item_id", itemId);
            params.put("aggr_type", aggrType);
            params.put("context", 1);
            params.put("from_category", "__all__");
            params.put("iid", iid);
            params.put("device_id", deviceId);
            params.put("ac", "wifi");
            params.put("channel", "app_download");
            params.put("aid", "13");
            params.put("app_name", "news_article");
            params.put("version_code", "532");
            params.put("version_name", "5.3.2");
            params.put("device_platform", "android");
            params.put("ab_client", "a1,c2,e1,f1,g2");
            params.put("abflag", "1");
            params.put("ssmix", "a");
            // The device values are computed again on every build rather than cached in the
            // builder.
            params.put("device_type", ToutiaoRequestParams.getDeviceType());
            params.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
            params.put("os_api", ToutiaoRequestParams.getOsApiLevel());
            params.put("os_version", ToutiaoRequestParams.getOsVersion());
            // The application context is used here, not a caller's context.
            params.put("openudid", ToutiaoRequestParams.getOpenUdid(SeNewsApplication.getAppContext()));
            params.put("manifest_version_code", "532");
            params.put("resolution", ToutiaoRequestParams.getResolution(SeNewsApplication.getAppContext()));
            params.put("dpi", ToutiaoRequestParams.getDpi(SeNewsApplication.getAppContext()));
            params.put("update_version_code", "5320");

            RequestBuilder builder = (RequestBuilder)
                    new RequestBuilder().setParams(params).setDomain("ic.snssdk.com").setPath("2/article/information/v14/");

            ToutiaoInfoRequest request = null;
            // As in the article request, the handler takes precedence over the listener.
            if (handler != null) {
                request = new ToutiaoInfoRequest(builder, handler);
            } else {
                request = new ToutiaoInfoRequest(builder, listener);
            }
            return request;
        }
    }
}
