package com.evrovan.toptennews.net.newslist.toutiao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovan.request.callback.StringCallback;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CityLocationRequest extends BaseRequest {

    public CityLocationRequest(RequestBuilder config, StringCallback pRespCB) {
        super(config, pRespCB);
    }

    public static class LocationBuilder {

        /**
         * Holds only the city_name entry written by setCityName; encodeCsInfo serialises this
         * object.
         */
        JSONObject cityJson = new JSONObject();

        String cityName;

        public LocationBuilder setCityName(String cityName) {
            this.cityName = cityName;
            try {
                cityJson.put("city_name", cityName);
            } catch (JSONException e) {
            }
            return this;
        }

        /**
         * Returns an empty string if the UTF-8 conversion fails, so the body then carries an empty
         * csinfo value.
         */
        private String encodeCsInfo() {
            byte[] csinfo = null;
            try {
                csinfo = cityJson.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
            }

            String csinfoStr = "";
            if (csinfo != null) {
                for (int i = 0; i < csinfo.length; i++) {
                    // Each byte is XORed in place with the same constant; a compound XOR on a byte
                    // keeps only the low eight bits.
                    csinfo[i] ^= 0xFFFFFF9D;
                }

                // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP omits line breaks,
                // so the value can sit in a form body unescaped.
                csinfoStr = Base64.encodeToString(csinfo, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            return csinfoStr;
        }

        public CityLocationRequest upload(Context context) {
            String baseParams = ToutiaoRequestParams.buildCommonParams(context, false);

            CityLocationRequest request = null;
            if (!TextUtils.isEmpty(baseParams)) {
                // Drops the final character of the common parameters; the isEmpty check above
                // guarantees at least one character.
                String queryString = baseParams.substring(0, baseParams.length() - 1);

                String address = "http://lf.snssdk.com/location/suusci/?" + queryString;
                StringBuilder sb = new StringBuilder();
                // Body layout is csinfo=<encoded>&<full common parameters>, including the
                // character trimmed from the URL query.
                sb.append("csinfo=");
                sb.append(encodeCsInfo());
                sb.append("&");
                sb.append(baseParams);

                RequestBuilder config = new RequestBuilder().setUrl(address).setBody(
                        sb.toString());

                StringCallback cb = new StringCallback() {

                    @Override
                    public void onResponse(Object response, int id) {
                        // Casts the raw response to String; a non-String response would throw
                        // ClassCastException here.
                        handleResponse((String) response, id);
                    }

                    public void handleResponse(String response, int id) {
                        super.onResponse(response, id);
                        LocationManager2.setLocalCity(cityName, response);
                    }
                };

                request = new CityLocationRequest(config, cb);
            }

            // Null when the common parameters are empty, so callers must check before using it.
            return request;
        }
    }
}
