/*
 * Writes app version, SDK version, pack and channel for a bind request, followed by the inherited
 * appid, the sig (signed form only) and stamp.
 */
package com.evrovan.udp.push.packet;

/**
 * 绑定信息报文
 *
 */

public class BindClientPacket extends ClientPacket {

    private String channel;
    /**
     * 应用版本
     */
    private String appVersion;

    /**
     * sdk版本
     */
    private String sdkVersion;

    /**
     * 包标识
     */
    private String pack;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toJson() {
        // Each call starts a fresh plain builder, and the order below fixes the key order, e.g.
        // {"app_version":"1.0","sdk_version":"2","pack":"p","channel":"c","appid":7,"stamp":123}.
        plainBuilder = new StringBuilder("");
        // A null field is still written, as the quoted text "null", because StringBuilder appends
        // null as that word.
        appendPlainString("app_version", getAppVersion());
        appendPlainString("sdk_version", getSdkVersion());
        appendPlainString("pack", getPack());
        appendPlainString("channel", getChannel());
        return super.toJson();
    }

    @Override
    public String toSignedJson() {
        // In the signed form, sig follows appid and comes before stamp.
        signBuilder = new StringBuilder("");
        appendSignString("app_version", getAppVersion());
        appendSignString("sdk_version", getSdkVersion());
        appendSignString("pack", getPack());
        appendSignString("channel", getChannel());
        return super.toSignedJson();
    }
}
