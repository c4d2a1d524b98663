/*
 * Turns Wi-Fi state and connectivity broadcasts into NetworkState events posted on the default
 * EventBus. A Wi-Fi change first stores in NetworkStatusStore whether the attached NetworkInfo is
 * CONNECTED. It then posts a state with the current network type. A connectivity change posts a
 * state whose connected flag is derived from the network type alone.
 */
package com.evrovan.toptennews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            onWifiStateChanged(context, intent);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            postConnectivityChange(context);
        }
    }

    protected void onWifiStateChanged(Context context, Intent intent) {
        Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (null != parcelableExtra) {
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            NetworkInfo.State state = networkInfo != null ? networkInfo.getState() : null;
            boolean isConnected = state == NetworkInfo.State.CONNECTED;
            NetworkStatusStore.getInstance().setConnected(isConnected);
        }
        // Posted even when the extra is missing, and with connected set to true whatever state was
        // just stored.
        postWifiConnected(context);
    }

    private void postWifiConnected(Context context) {
        NetworkState state = new NetworkState();
        state.connected = true;
        state.networkType = NetworkUtils.getNetworkType(context);
        EventBus.getDefault().post(state);
    }

    protected void postConnectivityChange(Context context) {
        NetworkState state = new NetworkState();
        state.networkType = NetworkUtils.getNetworkType(context);
        // A negative type from NetworkUtils counts as disconnected: -1 gives false, while 0 or any
        // higher type gives true.
        state.connected = state.networkType >= 0;

        EventBus.getDefault().post(state);
    }


    public static class NetworkState {
        public boolean connected;
        public int networkType;
    }
}
