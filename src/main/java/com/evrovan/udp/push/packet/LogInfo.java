/*
 * Packs a list of log lines with clientid, udid and uid into a JSON object using org.json.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志
 */

public class LogInfo {
    private String uid;
    private String udid;
    private String clientId;
    private List<String> logs;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }

    public String toJson() {
        // The list becomes a JSON array string stored as a string value, so it is double-encoded:
        // "log":"[\"a\",\"b\"]".
        JSONArray jsonArray = new JSONArray(logs);
        JSONObject object = new JSONObject();
        try {
            object.put("log", jsonArray.toString());
            // JSONObject.put with a null value removes the key, so any unset id is left out.
            object.put("clientid", clientId);
            object.put("udid", udid);
            object.put("uid", uid);
        } catch (JSONException e) {
            LogUtil.logMessage(LogUtil.prefixWithLevel(0, LogUtil.formatException(e)));
            e.printStackTrace();
        }

        return object.toString();
    }

}
