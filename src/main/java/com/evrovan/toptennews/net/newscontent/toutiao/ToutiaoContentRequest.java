/*
 * Builds the request for one article's content. The Builder takes the group and item ids and a
 * response handler, which is either a request-layer JsonCallback or the listener form of
 * JsonCallback. It fills a ContentValues with install and device ids from ToutiaoPrefs, device
 * details from ToutiaoRequestParams and fixed client fields. The two ids are written into the URL
 * path rather than into the parameters.
 */
package com.evrovan.toptennews.net.newscontent.toutiao;

import android.content.ContentValues;

import com.evrovan.callback.ResultListener;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

public class ToutiaoContentRequest extends BaseRequest {
    /**
     * The two constructors differ only in how BaseRequest delivers the response: through a
     * ResponseCallback or through a ResultListener.
     */
    public ToutiaoContentRequest(RequestBuilder builder, ResponseCallback callback) {
        super(builder, callback);
    }

    public ToutiaoContentRequest(RequestBuilder builder, ResultListener listener) {
        super(builder, listener);
    }

    public static class Builder {
        long groupId;
        long itemId;
        /**
         * Two distinct JsonCallback types from different packages; build passes whichever is
         * chosen to the matching constructor.
         */
        JsonCallback callback;
        com.evrovan.callback.JsonCallback listener;

        public Builder setIds(long gid, long iid) {
            groupId = gid;
            itemId = iid;
            return this;
        }

        public Builder setCallback(JsonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setListener(com.evrovan.callback.JsonCallback listener) {
            this.listener = listener;
            return this;
        }

        public ToutiaoContentRequest build() {
            ContentValues params = new ContentValues();
            // The install and device ids are read from preferences on every build.
            long install_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
            long device_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
            params.put("iid", install_id);
            params.put("device_id", device_id);
            // The network type is queried at build time, whereas the ad event and video info
            // requests send a fixed "wifi".
            params.put("ac", ToutiaoRequestParams.getNetworkType(SeNewsApplication.getAppContext()));
            params.put("channel", "app_download");
            params.put("aid", "13");
            params.put("app_name", "news_article");
            params.put("version_code", "532");
            params.put("version_name", "5.3.2");
            params.put("device_platform", "android");
            params.put("ab_client", "a1,c2,e1,f1,g2");
            params.put("abflag", "1");
            params.put("ssmix", "a");
            params.put("device_type", ToutiaoRequestParams.getDeviceType());
            params.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
            params.put("os_api", ToutiaoRequestParams.getOsApiLevel());
            params.put("os_version", ToutiaoRequestParams.getOsVersion());
            params.put("openudid", ToutiaoRequestParams.getOpenUdid(SeNewsApplication.getAppContext()));
            params.put("manifest_version_code", "532");
            params.put("resolution", ToutiaoRequestParams.getResolution(SeNewsApplication.getAppContext()));
            params.put("dpi", ToutiaoRequestParams.getDpi(SeNewsApplication.getAppContext()));
            params.put("update_version_code", "5320");

            // With groupId 123 and itemId 456, the path is "article/content/11/1/123/456/1/".
            String path = String.format("%s%d/%d/1/", "article/content/11/1/", groupId, itemId);
            RequestBuilder builder = new RequestBuilder().setDomain("a3.pstatp.com")
                    .setPath(path).setParams(params);
            // When both are set, the listener takes precedence; otherwise the callback is used,
            // even if it is null.
            if (listener != null) {
                return new ToutiaoContentRequest(builder, listener);
            } else {
                return new ToutiaoContentRequest(builder, callback);
            }
        }
    }

}
