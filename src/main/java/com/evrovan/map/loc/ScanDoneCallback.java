/*
 * Runs when a WiFi scan future resolves: it clears the pending scan, resolves any pending
 * access-point future with false and cancels the scan timeout. If networks were disabled for the
 * scan, it re-enables each one, empties the set and turns WiFi off.
 */
package com.evrovan.map.loc;

import java.util.Iterator;

/**
 * 扫描完成后提供的修饰任务（异步回调）
 */
final class ScanDoneCallback implements ResultCallback2 {
    private WifiScanner owner;

    ScanDoneCallback(WifiScanner wifiScanner) {
        owner = wifiScanner;
    }

    /**
     * 扫描已经完成
     */
    @Override
    public final void onResult(Object obj) {
        owner.pendingScanResult = null;
        if (owner.pendingApResult != null) {
            owner.pendingApResult.resolve(Boolean.FALSE);
        }
        owner.removeCallbacks(owner.scanTimeoutTask);

        if (owner.networksModified) {
            for (Iterator it = owner.disabledNetworkIds.iterator(); it.hasNext();) {
                int netId = (Integer) it.next();
                owner.wifiManager.enableNetwork(netId, false);
            }

            owner.disabledNetworkIds.clear();
            // WiFi is switched off here only when the network list had been modified.
            owner.setWifiEnabled(false);
            owner.networksModified = false;
        }
    }
}
