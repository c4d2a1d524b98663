package com.evrovan.udp.push.packet;

/**
 * One packet on the push connection: its type byte and JSON body. Connection writes it behind a
 * 4-byte header (length of body + 2, version 1, type). The tag marks a queued packet so the same
 * request is not queued twice.
 */
public class Packet {

    private int type;
    private String body;
    private String tag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
