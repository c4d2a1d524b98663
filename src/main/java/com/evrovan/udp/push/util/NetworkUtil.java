/*
 * Answers questions about the device's current connectivity through Android's ConnectivityManager,
 * WifiManager and TelephonyManager: whether mobile data is connected, whether Wi-Fi or mobile is
 * in use, a name for the active network, the Wi-Fi MAC address and BSSID, and whether a mobile
 * link is slow. Each call queries the system services afresh and keeps no state. Five of the seven
 * methods return a fixed fallback (false, "" or "-1") on a null context or any exception;
 * isMobileNetworkSlow and isFastMobileNetwork have no such guard. isMobileNetworkSlow relies on
 * isFastMobileNetwork, which sorts the telephony network type into slow and fast.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evrovan.udp.push.common.CommonInfo;

import java.util.List;

/**
 * 网络相关
 * 
 */
public class NetworkUtil {

    /**
     * 移动网络是否已连接
     */
    public static boolean isMobileConnected(Context context) {
        // A null context returns false before any system service is touched.
        if (context == null)
            return false;
        int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only state CONNECTED counts; any other state, or a missing NetworkInfo for the type,
            // gives false.
            NetworkInfo info = connectivityManager.getNetworkInfo(TYPE_MOBILE);
            if (info != null) {
                NetworkInfo.State mobile = info.getState();
                if (mobile == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Exceptions from the service lookup are printed and end in false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 返回当前网络状态("","wifi","mobile")
     */
    public static String getNetType(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            State wifiState = null;
            if (wifiNetInfo != null) {
                wifiState = wifiNetInfo.getState();
            }
            State mobileState = null;
            if (mobNetInfo != null) {
                mobileState = mobNetInfo.getState();
            }
            // Wi-Fi is tested first, so with both links connected the result is "wifi".
            if ((wifiState != null) && wifiState == State.CONNECTED) {
                return "wifi";
            } else if ((mobileState != null) && mobileState == State.CONNECTED) {
                return "mobile";
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前连接的网络名称
     */
    public static String getNetworkName(Context context) {
        if (context == null)
            return "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            State wifiState = null;
            if (wifiNetInfo != null) {
                wifiState = wifiNetInfo.getState();
            }

            // Wi-Fi is judged as in getNetType; otherwise the name comes from whatever network is
            // active, not from the mobile type specifically.
            if ((wifiState != null) && wifiState == State.CONNECTED) {
                return "wifi";
            } else {
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo == null)
                    return "";
                // getExtraInfo's text is lowercased; when it is null the generic "mobile" is
                // returned, and no active network gives "".
                String name = activeInfo.getExtraInfo();
                if (name != null)
                    return name.toLowerCase();
                else
                    return "mobile";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The Wi-Fi MAC address as the system reports it; "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        if (context == null)
            return "";
        try {
            // WifiManager is fetched through the application context rather than the given one.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // A null info or a null address from the system falls through to "".
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前连接的wifi bssid，如果查找失败，统一返回“-1”
     */
    public static String getWifiBssid(Context context) {
        if (context == null)
            return "-1";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo == null) {
                // "-1" is the result for a null context, no Wi-Fi NetworkInfo, null connection
                // info, an empty scan list, or any exception.
                return "-1";
            }
            State wifiState = wifiNetInfo.getState();
            // Unlike getMacAddress, the Wi-Fi service is fetched from the given context directly.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if ((wifiState != null) && wifiState == State.CONNECTED) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // A null connection info falls through to the final "-1".
                if (info != null) {
                    return info.getBSSID();
                }
            } else {
                // When Wi-Fi is not connected, the BSSID of the first entry in the last scan
                // results is returned; the list's order decides which access point that is.
                List<ScanResult> list = wifiManager.getScanResults();
                if ((list != null) && list.size() > 0) {
                    ScanResult result = list.get(0);
                    if (result != null) {
                        return result.BSSID;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public static boolean isMobileNetworkSlow(Context context) {
        // Expects a non-null context; nothing here catches exceptions, so failures reach the
        // caller.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();

        // With no active or no connected network the answer is false, meaning not slow.
        if (info != null && info.isConnected()) {
            // Names are compared ignoring case; any type other than WIFI or MOBILE is also treated
            // as not slow.
            String typeStr = info.getTypeName();
            if (typeStr.equalsIgnoreCase("WIFI"))
                return false;
            if (typeStr.equalsIgnoreCase("MOBILE")) {
                if (!isFastMobileNetwork(context))
                    return true;
            }
        }
        return false;
    }

    /**
     * Classifies the current telephony network type: UNKNOWN, 1xRTT, CDMA, EDGE, GPRS and IDEN
     * count as slow, while EVDO_0, EVDO_A, HSDPA, HSPA, HSUPA and UMTS count as fast.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkType is asked again in each default-branch test rather than stored once.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;

            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return false;
            }
            default:
                // Every path through the default branch ends in true: the EVDO_B, EHRPD, LTE and
                // HSPAP checks, each gated on the value from CommonInfo's getOsVersion, return
                // true, and so does the final fallthrough, so any type not listed above counts as
                // fast whatever that value is.
                if ((CommonInfo.getInstance().getOsVersion() >= 9)
                        && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    return true;
                } else if (CommonInfo.getInstance().getOsVersion() >= 11) {
                    if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        return true;
                    } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                        return true;
                    }
                } else if (CommonInfo.getInstance().getOsVersion() >= 13
                        && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    return true;
                }
                return true;
        }
    }
}
