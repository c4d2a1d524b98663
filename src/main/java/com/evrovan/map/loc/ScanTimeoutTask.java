/*
 * Timeout task for a pending WiFi scan. Under the scan lock, it resolves the pending future with
 * the cached results when the cache was refreshed at or after the scan start, otherwise with null.
 */
package com.evrovan.map.loc;

/**
 * 扫描超时时执行的任务
 */
final class ScanTimeoutTask implements Runnable {
    private WifiScanner owner;

    ScanTimeoutTask(WifiScanner scanner) {
        owner = scanner;
    }

    /**
     * 超时后，若扫描开始后已获取到缓存则返回缓存结果，否则返回空结果
     */
    @Override
    public final void run() {
        LocLog.log(4, "locate", "scan timeout");
        synchronized (owner.scanLock) {
            if (owner.pendingScanResult != null) {
                // scanStartTime stays at Long.MAX_VALUE until startScan is accepted, so a timeout
                // before then resolves null.
                if (owner.cacheTime >= owner.scanStartTime) {
                    if (owner.pendingScanResult != null) {
                        LocLog.info("scan resolve");
                        owner.pendingScanResult.resolve(CellUtils.wifiScanOf(
                                owner.cachedScanResults, owner.cacheScanTime));
                    }
                } else {
                    owner.pendingScanResult.resolve(null);
                }
            }
        }
    }
}
