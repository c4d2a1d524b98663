/*
 * Builds a three-field JSON object of mapProVer, appid and data, in that order, with its own
 * builder and no stamp.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

/***
 *上传消息
 */

public class UploadMsg {
    /**
     * mapProVer starts at 1 and has no setter, so it is always written as 1.
     */
    private byte mapProVer = 1;
    private int appId;
    protected final String quote = "\"";
    protected StringBuilder builder = new StringBuilder("");

    public byte getMapProVer() {
        return mapProVer;
    }

    /**
     * appId is stored as an int and returned as a long, which widens it without loss.
     */
    public long getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String data;

    public String toJson() {
        // For example, appid 4 and data x give {"mapProVer":1,"appid":4,"data":"x"}; data is
        // quoted as given, and null is written as "null".
        builder = new StringBuilder("");
        builder.append("{");
        appendByte("mapProVer", getMapProVer());
        builder.append(",");
        appendLong("appid", getAppId());
        builder.append(",");
        appendString("data", getData());
        builder.append("}");
        return builder.toString();
    }

    protected void appendString(String key, String value) {
        if (!Utils.isEmpty(key)) {
            builder.append(quote).append(key).append(quote)
                    .append(":").append(quote).append(value)
                    .append(quote);
        }
    }

    protected void appendLong(String key, long value) {
        if (!Utils.isEmpty(key)) {
            builder.append("\"").append(key).append("\"").append(":")
                    .append(value);
        }
    }

    /**
     * The byte is widened to int before it is appended, so it is written as a decimal number
     * rather than as a character.
     */
    protected void appendByte(String key, byte value) {
        if (!Utils.isEmpty(key)) {
            builder.append("\"").append(key).append("\"").append(":")
                    .append(value);
        }
    }
}
