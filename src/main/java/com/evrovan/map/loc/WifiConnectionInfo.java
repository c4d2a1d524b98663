/*
 * The connected access point: WifiNetwork's BSSID, SSID and signal level plus link details read
 * from WifiInfo. toJson builds a fresh object instead of extending the superclass output, so only
 * the keys listed there appear, the BSSID being passed through LocationUtils.formatBssid.
 */
package com.evrovan.map.loc;

import android.net.wifi.WifiManager;

import org.json.JSONObject;

final class WifiConnectionInfo extends WifiNetwork {
    public String phoneMacAddress;
    public int linkSpeed;
    public int ipAddress;
    public int networkId;
    /**
     * Stays WIFI_STATE_UNKNOWN unless a caller such as CellUtils.connectedWifiOf sets it.
     */
    public int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    public long gainTime;

    public WifiConnectionInfo(String bbsid, String ssid, int rssi) {
        super(bbsid, ssid, rssi);
    }

    @Override
    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        LocationUtils.putJson(json, "type", "wifi");
        LocationUtils.putJson(json, "ssid", getSsid());
        LocationUtils.putJson(json, "bbsid", LocationUtils.formatBssid(bssid));
        LocationUtils.putJson(json, "rssi", level);
        LocationUtils.putJson(json, "ip_address", ipAddress);
        LocationUtils.putJson(json, "network_id", networkId);
        LocationUtils.putJson(json, "phoneNetCardMacAddress", phoneMacAddress);
        LocationUtils.putJson(json, "link_speed", linkSpeed);
        LocationUtils.putJson(json, "wifiState", wifiState);
        LocationUtils.putJson(json, "gainTime", gainTime);
        return json;
    }
    
}
