/*
 * Adds appid to both JSON forms and sig to the signed form only, placing them between a subclass's
 * own fields and the stamp that BasicPacket appends.
 */
package com.evrovan.udp.push.packet;

/**
 * 客户端数据报文
 *
 */

public abstract class ClientPacket extends BasicPacket {

    /**
     * app标识
     */
    protected long appId;

    /**
     * 签名
     */
    protected String sig;


    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    @Override
    public String toJson() {
        appendPlainLong("appid", getAppId());
        return super.toJson();
    }

    @Override
    public String toSignedJson() {
        // A null sig is written as the quoted text "null".
        appendSignLong("appid", getAppId());
        appendSignString("sig", getSig());
        return super.toSignedJson();
    }

}
