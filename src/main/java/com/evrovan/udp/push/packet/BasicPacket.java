/*
 * Base for packets that build JSON object text by hand. Each subclass level appends its own
 * "key":value, pairs into a builder and then calls up. This class then appends stamp, drops the
 * trailing comma and wraps the text in braces, for example {"pack":"p","appid":7,"stamp":123}. The
 * plain form and the signed form use two separate builders. A subclass must create the matching
 * builder before calling up: the append helpers skip silently when it is null, and the final
 * substring call needs it.
 */
package com.evrovan.udp.push.packet;

/**
 * 数据报文基础类
 *
 */

public abstract class BasicPacket {

    protected long timestamp;

    // 拼接到签名内的报文
    protected StringBuilder signBuilder = null;

    // 拼接到签名外的报文
    protected StringBuilder plainBuilder = null;

    protected final String quote = "\"";

    public long getTimestamp() {
        // The timestamp is taken on first use and then reused, so the plain and signed output of
        // one packet carry the same stamp.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    public String toJson() {
        appendPlainLong("stamp", getTimestamp());
        return "{" + plainBuilder.substring(0, plainBuilder.length() - 1) + "}";
    }

    public String toSignedJson() {
        appendSignLong("stamp", getTimestamp());
        return "{" + signBuilder.substring(0, signBuilder.length() - 1) + "}";
    }


    protected void appendSignString(String key, String value) {
        if (signBuilder != null) {
            signBuilder.append(quote).append(key).append(quote)
                    .append(":").append(quote).append(value)
                    .append(quote).append(",");
        }
    }

    protected void appendPlainString(String key, String value) {
        if (plainBuilder != null) {
            plainBuilder.append(quote).append(key).append(quote)
                    .append(":").append(quote).append(value)
                    .append(quote).append(",");
        }
    }

    protected void appendPlainLong(String key, long value) {
        if (plainBuilder != null) {
            plainBuilder.append(quote).append(key).append(quote)
                    .append(":").append(value).append(",");
        }
    }

    protected void appendSignLong(String key, long value) {
        if (signBuilder != null) {
            signBuilder.append(quote).append(key).append(quote).append(":")
                    .append(value).append(",");
        }
    }

}
