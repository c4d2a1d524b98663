// Stand-in for the Umeng push SDK's UMessage (the SDK is not available here): a pushed message,
// {"msg_id", "display_type" ("notification" or "custom"), "body": {"title", "text", "custom"}}.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public final String msg_id;
    public final String display_type;
    public final String title;
    public final String text;
    public final String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type", "notification");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
    }
}
