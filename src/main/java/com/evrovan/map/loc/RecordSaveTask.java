/*
 * Runnable that turns one capture into encoded text records and passes them to
 * LocationCollector.saveData under the given record type. A capture is a wifi snapshot, a location
 * fix and a cell record, any of which may be null. Before serializing, it copies the connected
 * wifi's state onto the fix and removes a connected wifi whose SSID fails validation. Any
 * throwable is caught and logged, so a failed save never escapes run.
 */
package com.evrovan.map.loc;

import java.util.ArrayList;
import java.util.List;

final class RecordSaveTask implements Runnable {

    private LocationCollector collector;
    private final WifiSnapshot wifiSnapshot;
    private final LocationFix fix;
    private final CellRecord cellRecord;
    private final int recordType;

    RecordSaveTask(LocationCollector collector, WifiSnapshot wifiSnapshot, LocationFix fix, CellRecord cellRecord, int recordType) {
        this.collector = collector;
        this.wifiSnapshot = wifiSnapshot;
        this.fix = fix;
        this.cellRecord = cellRecord;
        this.recordType = recordType;
    }

    @Override
    public final void run() {
        try {
            WifiConnectionInfo linkedWifi = null;
            ArrayList encodedRecords = new ArrayList();
            if (this.wifiSnapshot != null) {
                linkedWifi = this.wifiSnapshot.getLinkedWifi();
            }

            if (this.fix != null) {
                if (linkedWifi != null) {
                    this.fix.setWifiState(linkedWifi.wifiState);
                } else {
                    // With no connected wifi, the fix is given wifi state 4.
                    this.fix.setWifiState(4);
                }
            }

            // When LocationUtils.validate returns null for the SSID, the linked wifi is cleared
            // from the snapshot before toJson runs, so it is left out of that record.
            if (linkedWifi != null && LocationUtils.validate(linkedWifi.getSsid()) == null) {
                this.wifiSnapshot.setLinkedWifi((WifiConnectionInfo)null);
            }

            // Records always keep this order: snapshot, then fix, then cell record.
            ArrayList records = new ArrayList();
            if (this.wifiSnapshot != null) {
                records.add(this.wifiSnapshot.toJson());
            }

            if (this.fix != null) {
                records.add(this.fix.toJson());
            }

            if (this.cellRecord != null) {
                records.add(this.cellRecord.toJson());
            }

            for (String record : (List<String>) records) {
                try {
                    // If encoding throws, the plain JSON string is kept instead, so one failing
                    // record does not drop the batch.
                    record = HttpUtils.encodeText(record);
                } catch (Exception e) {
                }

                encodedRecords.add(record);
            }

            LocationCollector.saveData(this.collector, this.recordType, encodedRecords);
        } catch (Throwable e) {
            LocLog.info("saveRun error: " + e.getMessage());
        }

    }
}
