/*
 * Pairs the connected Wi-Fi with a scan result and a record time and serialises them to a JSON
 * string of type "wifi". linkedWifi is nested as an object and scanWifis as an array, and each is
 * written only once set, so an empty snapshot carries just recordTime and type.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class WifiSnapshot {
	private WifiConnectionInfo linkedWifi = null;
    private ScanResult scanWifis = null;
    private long recordTime;
    
	public final WifiConnectionInfo getLinkedWifi() {
        return linkedWifi;
    }

    public final void setLinkedWifi(WifiConnectionInfo linkedWifi) {
        this.linkedWifi = linkedWifi;
    }

    public final void setScanWifis(ScanResult scanWifis) {
        this.scanWifis = scanWifis;
    }

    public final void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
    
	public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        LocationUtils.putJson(jsonObject, "recordTime", recordTime);
        LocationUtils.putJson(jsonObject, "type", "wifi");
        if (linkedWifi != null) {
            LocationUtils.putJson(jsonObject, "linkedWifi", linkedWifi.toJson());
        }
        if (scanWifis != null) {
            LocationUtils.putJson(jsonObject, "scanWifis", scanWifis.toJsonArray());
        }
        return jsonObject.toString();
    }

}
