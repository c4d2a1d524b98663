package com.evrovan.toptennews.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.toptennews.utils.config.ItemStore;

/**
 * Connectivity checks on the active network, and the proxy rule of the Toutiao hosts.
 */
public final class NetworkUtils {
    /** Hosts of the Toutiao backend and its image CDN: reached through the proxy when one is set. */
    private static final String[] PROXY_HOST_SUFFIXES = {"toutiao.com", "snssdk.com", "pstatp.com"};

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE, ...), or -1 when
     * there is no connected network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isConnectedMobile(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /** True for a Toutiao host while the Toutiao proxy is switched on. */
    public static boolean needsProxy(String host) {
        if (host == null || !ItemStore.getInstance().getBoolean(ItemStore.ItemKey.ToutiaoViaProxy)) {
            return false;
        }
        for (String suffix : PROXY_HOST_SUFFIXES) {
            if (host.equals(suffix) || host.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }
}
