/*
 * Groups scanned Wi-Fi networks with one capture time; toJsonArray serialises each element through
 * WifiNetwork.toJson and adds the shared gainTime to every object, so elements must be WifiNetwork
 * instances.
 */
package com.evrovan.map.loc;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScanResult {
	public final List wifis;
    private long gainTime;
    
	public ScanResult(List wifis, long gainTime) {
        this.wifis = wifis;
        this.gainTime = gainTime;
    }
    
	public final JSONArray toJsonArray() {
        final JSONArray jsonarray = new JSONArray();
        for (Object wifi : wifis) {
            final JSONObject json = ((WifiNetwork) wifi).toJson();
            LocationUtils.putJson(json, "gainTime", gainTime);
            jsonarray.put(json);
        }
        return jsonarray;
    }
    
}
