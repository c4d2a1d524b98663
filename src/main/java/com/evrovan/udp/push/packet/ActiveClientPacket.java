/*
 * Serializes a pack field together with the inherited appid, sig and stamp into plain or signed
 * JSON.
 */
package com.evrovan.udp.push.packet;

public class ActiveClientPacket extends ClientPacket {

    private String pack = "";

    public void setPack(String pack) {
        this.pack = pack;
    }

    @Override
    public String toJson() {
        // A fresh builder on each call keeps fields from an earlier call from appearing twice.
        plainBuilder = new StringBuilder("");
        appendPlainString("pack", pack);
        return super.toJson();
    }

    @Override
    public String toSignedJson() {
        signBuilder = new StringBuilder("");
        appendSignString("pack", pack);
        return super.toSignedJson();
    }
}
