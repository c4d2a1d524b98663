/*
 * Holds one scanned WiFi access point: the BSSID packed into a long, the SSID as raw bytes and the
 * signal level, plus mutable capabilities and frequency. toJson renders it as a JSON object.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

/**
 * 采集的wifi信号数据
 */
class WifiNetwork {

    /**
     * 空的字节数组，用于SSID为空时
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * BSSID地址转换成的长整型值
     */
    public final long bssid;

    /**
     * SSID，如HIWIFI_45HV
     */
    private final byte[] ssidBytes;

    /**
     * 信号强度
     */
    public final int level;

    /**
     * 加密方式描述
     */
    public String capabilities;

    /**
     * WiFi热点的频率
     */
    public int frequency;

    public WifiNetwork(String bssid, String ssid, int level) {
        this(LocationUtils.parseBssid(bssid), LocationUtils.toBytes(ssid), level);
    }

    private WifiNetwork(long bssid, byte[] ssidBytes, int level) {
        this.bssid = bssid;
        // A null byte array is replaced by the shared empty array, so getSsid and toJson never
        // work on null.
        this.ssidBytes = ssidBytes == null ? EMPTY_BYTES : ssidBytes;
        this.level = level;
    }

    public final byte[] getSsidBytes() {
        return ssidBytes;
    }

    public final String getSsid() {
        // Decodes the stored bytes with the platform default charset each time it is called.
        return new String(ssidBytes);
    }

    /**
     * 转为要发送的json格式
     *
     * @return Json对象
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        LocationUtils.putJson(obj,"ssid", getSsid());
        // The BSSID is stored under the key bbsid, turned back into text from the packed long by
        // formatBssid.
        LocationUtils.putJson(obj,"bbsid", LocationUtils.formatBssid(bssid));
        LocationUtils.putJson(obj,"level", level);
        LocationUtils.putJson(obj,"capabilities", capabilities);
        LocationUtils.putJson(obj,"frequency", frequency);
        // Every entry carries the type wifi.
        LocationUtils.putJson(obj, "type", "wifi");

        return obj;
    }

}
