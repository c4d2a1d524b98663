/*
 * Reads connectivity state through ConnectivityManager. Some methods check specific mobile or wifi
 * entries, one checks only the active network, and one checks every network. getNetType ranks wifi
 * above mobile, and isWifi is built on it. Only getNetType and isMobileConnected guard against a
 * null context and catch exceptions; the others call the context directly.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * collection of methods for handling network interface
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getName();

    /**
     * Returns "wifi" when wifi is connected, even if mobile is also connected, then "mobile". It
     * returns "" for a null context, when neither is connected, or when an exception is caught.
     */
    public static String getNetType(Context context) {
        if (null == context)
            return "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each per-type lookup can return null when the device has no such interface, which is
            // why each state is read only after a null check.
            NetworkInfo info_mobile = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo info_wifi = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;
            if (info_wifi != null)
                wifiState = info_wifi.getState();
            if (info_mobile != null)
                mobileState = info_mobile.getState();
            if (wifiState != null
                    && wifiState == NetworkInfo.State.CONNECTED)
                return "wifi";
            else if (mobileState != null
                    && mobileState == NetworkInfo.State.CONNECTED)
                return "mobile";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checks only the mobile entry's CONNECTED state, whichever network is active; returns false
     * on a null context or any exception.
     */
    public static boolean isMobileConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivitymanager = null;
        try {
            connectivitymanager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivitymanager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * check mobile network
     */
    public static boolean isMobileNotworkActive(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cManager) {
            return false;
        } else {
            // Uses only the currently active network, so this is false while wifi is active even
            // if mobile data is also up.
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (null == info) {
                return false;
            }
            return (info.getType() == ConnectivityManager.TYPE_MOBILE);
        }
    }

    /**
     * check if there's a network connection available
     *
     * @param context Application context
     * @return true if a network connection is available. Otherwise false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.d(TAG, "couldn't get connectivity manager");
        } else {
            // Returns true as soon as any network of any type is CONNECTED, and logs that
            // network's type name.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.d(TAG,
                                "network is available: "
                                        + info[i].getTypeName());
                        return true;
                    }
                }
            }
        }
        // Reached when no manager exists, the array is null, or no entry is connected.
        Log.d(TAG, "network is not available");
        return false;
    }

    /**
     * check wifi
     */
    public static boolean isWifi(Context context) {
        // Depends entirely on getNetType, so it is false for a null context or on an exception.
        return "wifi".equals(getNetType(context));
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cManager) {
            return false;
        } else {
            // Reports wifi only when wifi is the active network; false when nothing is active.
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (null == info) {
                return false;
            }
            return (info.getType() == ConnectivityManager.TYPE_WIFI);
        }
    }
}
