/*
 * Builds the login request in a fixed field order: udid, an optional uid, apn, sdk_version, mac
 * and msg_id. These are followed by the inherited appid, the sig (signed form only) and stamp. The
 * plain and signed forms list the same fields in the same order.
 */
package com.evrovan.udp.push.packet;

/**
 * 登录报文
 */

public class LoginClientPacket extends ClientPacket {

    /**
     * 通道标识
     */
    private String udid;

    /**
     * 硬件信息
     */
    private String mac;

    /**
     * 推送消息id
     */
    private String msg_id;

    public void setMsgId(String msg_id) {
        this.msg_id = msg_id;
    }
    /**
     * 密钥
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 接入方用户唯一的标记
     */
    private String uid;

    /**
     * sdk版本
     */
    private String sdkVersion;

    /**
     * 网路类型
     */
    private String apn;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toJson() {
        // Each call replaces the plain builder, so text from an earlier call never carries over
        // into this one.
        plainBuilder = new StringBuilder("");
        appendPlainString("udid", getUdid());
        // uid is the only optional field. When it is null its key is left out entirely, whereas
        // every other null field is written as the quoted text "null".
        if (uid != null) {
            appendPlainString("uid", getUid());
        }
        appendPlainString("apn", getApn());
        appendPlainString("sdk_version", getSdkVersion());
        appendPlainString("mac", mac);
        appendPlainString("msg_id", msg_id);
        return super.toJson();
    }

    @Override
    public String toSignedJson() {
        // Keep this key order in step with toJson; e.g. udid u1, no uid and apn w give
        // {"udid":"u1","apn":"w",...,"appid":7,"sig":"s","stamp":123}.
        signBuilder = new StringBuilder("");
        appendSignString("udid", getUdid());
        if (uid != null) {
            appendSignString("uid", getUid());
        }
        appendSignString("apn", getApn());
        appendSignString("sdk_version", getSdkVersion());
        appendSignString("mac", mac);
        appendSignString("msg_id", msg_id);
        return super.toSignedJson();
    }

}
