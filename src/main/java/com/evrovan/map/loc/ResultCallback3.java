/*
 * Stores an arriving wifi scan result in the snapshot, then posts the next runnable to the
 * collector, so that step runs only after the scan is in place. The result must be a ScanResult,
 * or the cast throws.
 */
package com.evrovan.map.loc;

final class ResultCallback3 implements ResultCallback2 {
    private LocationCollector collector;
    private final WifiSnapshot wifiSnapshot;
    private final Runnable next;

    ResultCallback3(LocationCollector collector, WifiSnapshot wifiSnapshot, Runnable next) {
        this.collector = collector;
        this.wifiSnapshot = wifiSnapshot;
        this.next = next;
    }

    @Override
    public final void onResult(Object result) {
        ScanResult scanResult = (ScanResult)result;
        this.wifiSnapshot.setScanWifis(scanResult);
        this.collector.post(this.next);
    }
}
