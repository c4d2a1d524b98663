package com.evrovan.udp.push.db;

/** A row of the message_id table: a delivered message id and when it was stored (ms, as text). */
public class DBEntityMessageId {

    private String messageId;
    private String time;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
