/*
 * Tracks the device's active network. startMonitoring records the current NetworkInfo and
 * registers a ConnectivityReceiver built around this collector for connectivity broadcasts,
 * stopMonitoring unregisters it, and isWifiConnected reads the recorded state. Both monitoring
 * methods are synchronized and guarded by isMonitoring, so start and stop alternate no matter how
 * often either is called.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ExtraCollector {
	/**
	 * When null, both monitoring methods return at once and nothing is ever registered.
	 */
	final ConnectivityManager connectivityManager;
    NetworkInfo activeNetwork;
    
    private final Context context;
    private boolean isMonitoring = false;
    private final BroadcastReceiver receiver = new ConnectivityReceiver(this);

    WifiConnectionCallback listener;
    
	public ExtraCollector(Context context) {
        this.context = context;
        connectivityManager = LocationUtils.getConnectivityManager(context);
    }

    /**
     * 启动状态监测。
     *
     * @return this
     */
    public synchronized ExtraCollector startMonitoring() {
        // Returns early when there is no manager or monitoring is already on, so a second start
        // never registers the receiver twice.
        if (!(connectivityManager != null && !isMonitoring)) {
            return this;
        }

        isMonitoring = true;

        // 记录初始的 Connectivity 状态
        activeNetwork = connectivityManager.getActiveNetworkInfo();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(receiver, filter);
        return this;
    }

    /**
     * 停止状态监测。
     *
     * @return this
     */
    public synchronized ExtraCollector stopMonitoring() {
        // Unregisters only after a successful start, which avoids the IllegalArgumentException
        // Android throws for unregistering a receiver that is not registered.
        if (!(connectivityManager != null && isMonitoring)) {
            return this;
        }

        isMonitoring = false;
        context.unregisterReceiver(receiver);
        return this;
    }

    /**
     * 当前记录的网络是否为已连接的 WiFi。
     */
    static boolean isWifiConnected(ExtraCollector collector) {
        // False until a network has been stored, and false for a network that is not Wi-Fi or not
        // connected.
        return collector.activeNetwork != null
                && collector.activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && collector.activeNetwork.isConnected();
    }

	public void setListener(WifiConnectionCallback listener) {
		this.listener = listener;
	}
}
