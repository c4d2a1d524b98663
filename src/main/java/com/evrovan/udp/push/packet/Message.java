/*
 * Plain holder for a push message: clientid, appid, pack, id, type, url, title, content and data.
 * All of them are kept as strings, and the class does no serialization.
 */
package com.evrovan.udp.push.packet;

/**
 * message
 */

public class Message {

    // clientid
    private String clientId;
    // appId
    private String appid;
    // 包名
    private String pack;
    // 消息标识id
    private String id;
    // type
    private String type;
    // 消息内容 url
    private String url;
    // 通知消息标题
    private String title;
    // 通知消息内容
    private String content;
    // 扩展字段
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * clientId and type can only be written: each has a setter but no getter.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * appid is held as a string here, unlike the long appId in ClientPacket and ServerPacket.
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getData() {
        return data;
    }

    /**
     * The data value is stored exactly as given, with no parsing.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
