/*
 * Builds a two-field JSON receipt of appid and messageid with its own builder. It stands apart
 * from the BasicPacket chain and adds no stamp.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

/**
 * 接收消息回执
 *
 */

public class ClickPacket {
    private long appId; //appid
    private String messageId;//消息标识
    protected final String quote = "\"";
    protected StringBuilder builder = new StringBuilder("");

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String toJson() {
        // Resetting the builder lets toJson run again without doubling the text; e.g. appid 3 and
        // messageid m1 give {"appid":3,"messageid":"m1"}.
        builder = new StringBuilder("");
        builder.append("{");
        appendLong("appid", getAppId());
        builder.append(",");
        appendString("messageid", getMessageId());
        builder.append("}");
        return builder.toString();
    }

    /**
     * Writes the pair only when Utils.isEmpty reports the key as non-empty; the value is always
     * wrapped in quotes, and null becomes "null".
     */
    protected void appendString(String key, String value) {
        if (!Utils.isEmpty(key)) {
            builder.append(quote).append(key).append(quote)
                    .append(":").append(quote).append(value)
                    .append(quote);
        }
    }

    protected void appendLong(String key, long value) {
        if (!Utils.isEmpty(key)) {
            builder.append(quote).append(key).append(quote).append(":")
                    .append(value);
        }
    }
}
