package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/** Receipt for delivered messages: {"msgids":"<ids>","stamp":<ms>}. */
public class Ack {

    private String msgIds;

    public void setMsgIds(String msgIds) {
        this.msgIds = msgIds;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgids", msgIds);
            json.put("stamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
