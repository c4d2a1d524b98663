/*
 * Keeps a process-wide singleton that watches the device location through SGLocClient and stores
 * the latest fix in one shared LocationInfo object, which getLocationInfo hands out. Separately,
 * requestCity fetches a city name from a server and caches it for getCity. Static helpers compare
 * and store the configured local-news city and start LocationService. init must run once, right
 * after construction, and getInstance guarantees that.
 */
package com.evrovan.toptennews.j;

import android.content.Context;
import android.content.Intent;

import com.evrovan.map.loc.ErrorListener;
import com.evrovan.map.loc.LocResult;
import com.evrovan.map.loc.LocResultListener;
import com.evrovan.map.loc.SGLocClient;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.Services.LocationService;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.Date;

import org.json.JSONObject;

public class LocationManager2 {
    private static final String TAG = LocationManager2.class.getSimpleName();
    private static LocationManager2 instance = null;
    /**
     * The same instance is updated in place by the location listener, so a caller holding the
     * returned reference sees its fields change on later fixes.
     */
    private volatile LocationInfo locationInfo;
    private Context ctx;

    private SGLocClient locClient;

    /**
     * Stays null until a requestCity response supplies "city_name".
     */
    private String city = null;

    public static Runnable cityChangedCallback = null;

    /**
     * Returns true only when a channel with that fixed name exists and the stored local city
     * equals its short name. It returns false when the channel is absent.
     */
    public static boolean isLocalCityConfigured() {
        Channel c = ChannelManager.getInstance().getChannel("\u672c\u5730");
        if (c != null) {
            return AppConfig.getInstance().getString(
                    AppConfig.ConfigKey.Conf_News_Toutiao_Local_city).equals(c.getShortName());
        } else {
            return false;
        }
    }

    public static void setLocalCity(String city, String workid) {
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_News_Toutiao_Local_city, city);
        // Fires the shared callback immediately after saving, so listeners read the new value.
        cityChangedCallback.run();
    }

    /**
     * A SecurityException from startService is swallowed, so failing to start the service never
     * propagates to the caller.
     */
    public static void startLocationService(Context ctx) {
        try {
            Intent intent = new Intent(ctx, LocationService.class);
            intent.setAction("com.evrovan.se.sogouhotspot.START_LOCATION");
            ctx.startService(intent);
        } catch (SecurityException e) {
        }
    }

    /**
     * Built lazily on the first call. Any Context passed to later calls is ignored, because the
     * instance keeps the first one.
     */
    public static LocationManager2 getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationManager2(ctx);
            instance.init(ctx);
        }
        return instance;
    }

    private void init(Context ctx) {
        locationInfo = new LocationInfo();
        locClient = new SGLocClient(ctx);
        locClient.setKey("YOUR_LOCATION_SDK_KEY");
        // Strategy, accuracy and the coordinate parameter are all set before the listeners are
        // added and watching starts.
        locClient.setStrategy(2);
        locClient.setAccuracy(1);

        // 设置坐标系为 gcj-02
        locClient.setParam("go2map-coordinate", "gcj-02");

        LocResultListener locResultListener = new LocResultListener() {
            @Override
            public void onLocation(LocResult data) {
                // 类型 5 为 WiFi 定位
                if (data.getType() == 5) {
                    // Every other result type, base station included, is recorded as GPS.
                    // BaseStation is never assigned here.
                    locationInfo.type = LocationInfo.LocationType.Wifi;
                } else {
                    locationInfo.type = LocationInfo.LocationType.GPS;
                }

                locationInfo.address = data.getAddress();

                locationInfo.latitude = data.getLatitude();
                locationInfo.longitude = data.getLongitude();

                locationInfo.time = new Date().getTime();
                locationInfo.province = data.getProvince();
                locationInfo.city = data.getCity();
                locationInfo.district = data.getDistrict();
                // valid is set only after all fields are filled, so a value of false means no fix
                // has arrived yet.
                locationInfo.valid = true;

                Logger2.d(TAG, String.format("%s : %s : %s : %s", locationInfo.province, locationInfo.city, locationInfo.district, locationInfo.address));
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError(int errorCode, String msg) {
                Logger2.d(TAG, msg);
            }
        };

        locClient.addLocationListener(locResultListener);
        locClient.addErrorListener(errorListener);
        // Starts continuous updates with 60 * 1000 = 60000, which is one minute if read as
        // milliseconds. Each fix overwrites the shared LocationInfo.
        locClient.watchLocation(60 * 1000);
    }

    public void stopLocation() {
        if (locClient != null) {
            locClient.stop();
        }
    }

    protected LocationManager2(Context ctx) {
        this.ctx = ctx;
    }


    public static class LocationInfo {
        public enum LocationType {
            Wifi, GPS, BaseStation
        }

        public LocationType type;
        public String address;

        public double longitude;
        public double latitude;

        public String province;
        public String city;
        public String district;

        public long time;

        public boolean valid = false;
    }

    /**
     * Sends an asynchronous request, so getCity returns the previous value, or null, until the
     * response arrives.
     */
    public void requestCity() {
        JsonCallback cb = new JsonCallback() {
            @Override
            public void onResponse(Object r, int statusCode) {
                onJsonResponse((JSONObject) r, statusCode);
            }

            public void onJsonResponse(JSONObject r, int responseCode) {
                super.onResponse(r, responseCode);

                if (r != null) {
                    // optString with a null fallback leaves city null when the key is missing.
                    city = r.optString("city_name", null);
                }
            }
        };

        BaseRequest request = new BaseRequest(DomainConfig.getDomain(9), cb);
        request.sendAsyncAutoWithPolicy(1);
    }

    public String getCity() {
        return city;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }
}
