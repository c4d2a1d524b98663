/*
 * Turns a JSON object into an Action. An "action" value of "detail" yields a DetailNewsAction and
 * "switch" yields a SwitchChannelAction. Any other value, or a missing required field, yields
 * null.
 */
package com.evrovan.toptennews.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionParser {
    public static Action parse(JSONObject jsonObject) {
        Action result = null;
        try {
            String action = jsonObject.getString("action");
            // Absent "eff" or "exp" become -1, which isValidNow treats as an open bound.
            long effectiveFrom = jsonObject.optLong("eff", -1);
            long expiresAt = jsonObject.optLong("exp", -1);
            if ("detail".equals(action)) {
                // Only the first "topic" entry is used; an empty array throws JSONException and
                // the method returns null.
                String topic = jsonObject.getJSONArray("topic").getString(0);
                result = new DetailNewsAction(jsonObject.getString("url"), jsonObject.getString("sourceid"), topic, effectiveFrom, expiresAt);
            }
            else if ("switch".equals(action)) {
                result = new SwitchChannelAction(effectiveFrom, expiresAt, jsonObject.getString("goto"));
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }
}
