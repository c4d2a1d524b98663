/*
 * Process-wide holder of a connected flag. The holder class creates it with the application
 * context on the first getInstance call. refreshConnected reads only the Wi-Fi network's state,
 * and setConnected lets other code set the flag directly. The field is volatile, so either write
 * is visible to threads calling isConnected.
 */
package com.evrovan.toptennews.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.toptennews.main.SeNewsApplication;

public class NetworkStatusStore {

    private volatile boolean connected;
    private Context mContext;

    private static class NetworkMonitorHolder {
        private static NetworkStatusStore instance = new NetworkStatusStore();
    }

    public static NetworkStatusStore getInstance() {
        return NetworkMonitorHolder.instance;
    }

    private NetworkStatusStore() {
        mContext = SeNewsApplication.getAppContext();
    }

    public void refreshConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When there is no Wi-Fi info, or the lookup throws, the flag keeps its previous
            // value, which is false until something sets it.
            if (info != null)
                connected = info.isConnected();
        } catch (Exception e) {
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
