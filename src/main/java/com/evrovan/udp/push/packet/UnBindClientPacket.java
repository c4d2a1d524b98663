/*
 * Writes only the pack, followed by the inherited appid, the sig (signed form only) and stamp.
 * Each call creates a fresh builder before calling up.
 */
package com.evrovan.udp.push.packet;

public class UnBindClientPacket extends ClientPacket {

    private String pack;

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    @Override
    public String toJson() {
        plainBuilder = new StringBuilder("");
        appendPlainString("pack", getPack());
        return super.toJson();
    }

    @Override
    public String toSignedJson() {
        signBuilder = new StringBuilder("");
        appendSignString("pack", getPack());
        return super.toSignedJson();
    }
}
