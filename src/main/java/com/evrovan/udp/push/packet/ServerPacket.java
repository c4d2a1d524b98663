/*
 * Holds the server's reply to an operation: op, status code, msg, clientid, appid, udid, pushId
 * and extra. Setters fill the fields, and toString gives a compact log line.
 */
package com.evrovan.udp.push.packet;

/**
 * 某些操作之后的回应
 */

public class ServerPacket {

    private String op;

    /**
     * 状态码
     */
    private int code;

    private String msg;
    private String clientId;
    /**
     * app标识
     */
    private long appId;
    /**
     * udid has a setter but no getter, and only toString reads it.
     */
    private String udid;

    /**
     * 推送服务端返回的消息id
     */
    private String pushId;

    /**
     * 额外字段
     */
    private String extra;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Leaves out code, pushId and extra; e.g. clientid c1, msg ok, op login, udid u and appid 5
     * give -clientid-c1-msg-ok-op-login-udid-u-appid-5, and null strings print as null.
     */
    @Override
    public String toString() {
        String log = "";
        log = log + "-clientid-" + clientId;
        log = log + "-msg-" + msg;
        log = log + "-op-" + op;
        log = log + "-udid-" + udid;
        log = log + "-appid-" + appId;
        return log;
    }


}
