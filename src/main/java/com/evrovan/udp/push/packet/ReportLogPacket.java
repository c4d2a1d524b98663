/*
 * Writes a log report in signed form only, in this key order: apn, udid, device, msg, sdk_version,
 * app_version, server and then stamp. It extends BasicPacket directly, so no appid or sig is
 * added.
 */
package com.evrovan.udp.push.packet;

/**
 * 上报日志报文
 */

public class ReportLogPacket extends BasicPacket {

    /**
     * 应用版本
     */
    private String appVersion;

    /**
     * 手机网络标识
     */
    private String apn;
    private String server;

    /**
     * 唯一标识
     */
    private String udid;

    /**
     * sdk版本
     */
    private String sdkVersion;

    /**
     * device
     */
    private String device;

    /**
     * 消息
     */
    private String msg;

    public String getAppVersion() {
        return appVersion;
    }

    public String getApn() {
        return apn;
    }

    public String getUdid() {
        return udid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getMsg() {
        return msg;
    }

    public String getDevice() {
        return device;
    }

    public String getServer() {
        return server;
    }

    @Override
    public String toSignedJson() {
        // Every field is written even when null; with nothing set the output is
        // {"apn":"null","udid":"null",...,"server":"null","stamp":123}.
        signBuilder = new StringBuilder("");
        appendSignString("apn", getApn());
        appendSignString("udid", getUdid());
        appendSignString("device", getDevice());
        appendSignString("msg", getMsg());
        appendSignString("sdk_version", getSdkVersion());
        appendSignString("app_version", getAppVersion());
        appendSignString("server", getServer());
        return super.toSignedJson();
    }
}
