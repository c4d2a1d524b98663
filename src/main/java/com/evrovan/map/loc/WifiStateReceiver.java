package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Keeps WifiScanner's WiFi state and scan cache current, and ends a pending scan with the new
 * results.
 */
final class WifiStateReceiver extends BroadcastReceiver {
	private final WifiScanner owner;

	WifiStateReceiver(WifiScanner owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				owner.wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				LocLog.info("wifistate: " + owner.wifiState);
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				List results = owner.wifiManager.getScanResults();
				synchronized (owner.scanLock) {
					owner.scanCount++;
					owner.cachedScanResults = results;
					owner.cacheTime = LocationUtils.elapsedTime();
					owner.cacheScanTime = LocationUtils.currentTime();
					owner.cacheFresh = results != null && !results.isEmpty();
					if (owner.pendingScanResult != null) {
						owner.pendingScanResult.resolve(CellUtils.wifiScanOf(results, owner.cacheScanTime));
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
