/*
 * Runs when the state future chosen by tryScan2 resolves. With true, it calls startScan under the
 * scan lock and, if the scan is accepted, records the start time and arms a 2500 ms timeout. If
 * startScan is refused or the value is not true, the pending scan future is resolved with null.
 */
package com.evrovan.map.loc;

/**
 * 在开始扫描之前提供的修饰任务（异步回调）
 * 注意：此过程不阻塞！
 */
final class StartScanCallback implements ResultCallback2 {
    private WifiScanner owner;

    StartScanCallback(WifiScanner wifiScanner) {
        owner = wifiScanner;
    }

    @Override
    public final void onResult(Object obj) {
        Boolean enabled = (Boolean) obj;
        // Compares by reference with Boolean.TRUE, so only that canonical instance counts as
        // enabled.
        if (Boolean.TRUE == enabled) {
            boolean ret = false;
            synchronized (owner.scanLock) {
                ret = owner.wifiManager.startScan();
                LocLog.log(4, "locate",
                        "startScan() " + ret + (!ret && owner.pendingScanResult != null ? ", scan reject" : ""));
                if (!ret) {
                    if (owner.pendingScanResult != null) {
                        owner.pendingScanResult.resolve(null);
                    }
                } else {
                    // Replacing the Long.MAX_VALUE marker lets ScanTimeoutTask accept cached
                    // results refreshed from this moment on.
                    owner.scanStartTime = LocationUtils.elapsedTime();
                    owner.postDelayed(
                            owner.scanTimeoutTask, 2500L);
                }
            }
        } else if (owner.pendingScanResult != null) {
            LocLog.info("force fail, scan reject");
            owner.pendingScanResult.resolve(null);
        }
    }
}
