package com.evrovan.toptennews.net.toutiaobase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evrovan.toptennews.base.feed.DataSource;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Device and client values sent with every Toutiao request.
 */
public final class ToutiaoRequestParams {
    private static final int RECENT_APP_COUNT = 5;

    private ToutiaoRequestParams() {
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static int getOsApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOpenUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Screen size as height*width in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * "wifi", "2g", "3g", "4g" or "mobile" for the active connection; "" with none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getNetworkTypeWifi();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    public static String getNetworkTypeWifi() {
        return "wifi";
    }

    /**
     * JSON array of the packages of the user apps installed or updated last, newest first.
     */
    public static String getRecentApps(Context context) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info);
            }
        }
        Collections.sort(packages, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo a, PackageInfo b) {
                return Long.compare(b.lastUpdateTime, a.lastUpdateTime);
            }
        });
        JSONArray apps = new JSONArray();
        for (int i = 0; i < packages.size() && i < RECENT_APP_COUNT; i++) {
            apps.put(packages.get(i).packageName);
        }
        return apps.toString();
    }

    /**
     * Whether the channel's list comes from Toutiao under the current cloud-configured data
     * source. The recommend channel does whenever that source is a Toutiao one; other channels
     * also need a Toutiao category.
     */
    public static boolean isDataSourceEnabled(String channel) {
        if ("推荐".equals(channel)) {
            return DataSource.isToutiao(DataSource.fromValue(CloudConfig.getIntValue(CloudConfigKey.DataSource)));
        }
        return ToutiaoChannelMapper.getInstance().hasSource(channel);
    }

    /**
     * Appends "key=value&" with the value URL-encoded; a null value appends nothing.
     */
    public static void appendParam(StringBuilder sb, String key, Object value) {
        if (value == null) {
            return;
        }
        String text = value.toString();
        try {
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        sb.append(key).append('=').append(text).append('&');
    }

    /**
     * The client identity shared by the Toutiao requests, as "key=value&" pairs ending with '&'.
     * The install and device ids go in once registered. withDevice adds the device description
     * (model, system, screen).
     */
    public static String buildCommonParams(Context context, boolean withDevice) {
        StringBuilder sb = new StringBuilder();
        long iid = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
        long did = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
        if (iid != 0) {
            appendParam(sb, "iid", iid);
        }
        if (did != 0) {
            appendParam(sb, "device_id", did);
        }
        appendParam(sb, "ac", getNetworkType(context));
        appendParam(sb, "channel", "app_download");
        appendParam(sb, "aid", "13");
        appendParam(sb, "app_name", "news_article");
        appendParam(sb, "version_code", "532");
        appendParam(sb, "version_name", "5.3.2");
        appendParam(sb, "device_platform", "android");
        if (withDevice) {
            appendParam(sb, "ab_client", "a1,c2,e1,f1,g2");
            appendParam(sb, "abflag", "1");
            appendParam(sb, "ssmix", "a");
            appendParam(sb, "device_type", getDeviceType());
            appendParam(sb, "device_brand", getDeviceBrand());
            appendParam(sb, "os_api", getOsApiLevel());
            appendParam(sb, "os_version", getOsVersion());
            appendParam(sb, "openudid", getOpenUdid(context));
            appendParam(sb, "manifest_version_code", "532");
            appendParam(sb, "resolution", getResolution(context));
            appendParam(sb, "dpi", getDpi(context));
            appendParam(sb, "update_version_code", "5320");
        }
        return sb.toString();
    }
}
