package com.evrovan.udp.push.packet;

/** Envelope of the push server's HTTP replies: code ("200" on success), msg and the data text. */
public class BasicHttpMessage {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
