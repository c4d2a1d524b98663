/*
 * Receives messages from page JavaScript through SendMessage, which dispatches on the message
 * name. "domProcessed" posts a PageProcessedEvent to the default EventBus, and "pingback" parses
 * params as JSON and reports a tag-search page action. The shorter overloads fill the missing
 * arguments with null and delegate to the three-argument form.
 */
package com.evrovan.toptennews.detail.wap;

import android.webkit.JavascriptInterface;

import com.evrovan.toptennews.stats.PbiReporter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Bridge {

    @JavascriptInterface
    public boolean SendMessage(String msg, String params, String callback) {
        // Unknown message names fall through and do nothing, and the method still returns true.
        switch (msg) {
            case "domProcessed":
                EventBus.getDefault().post(new ToutiaoNormalWebActivity.PageProcessedEvent());
                break;
            case "pingback":
                try {
                    JSONObject json = new JSONObject(params);
                    String type = json.getString("type");
                    PbiReporter.TagSearchPageAction action = null;
                    String value = null;
                    // Only type "tab" maps to an action, ClickChannel with the "value" field. Any
                    // other type leaves action null, so nothing is reported.
                    switch (type) {
                        case "tab":
                            action = PbiReporter.TagSearchPageAction.ClickChannel;
                            value = json.getString("value");
                            break;
                    }
                    if (action != null) {
                        PbiReporter.pingTagSearchPageAction(action, value, true);
                    }
                } catch (JSONException e) {
                    // Ignore
                }
                break;
        }
        return true;
    }

    @JavascriptInterface
    public void SendMessage(String msg, String params) {
        SendMessage(msg, params, null);
    }

    @JavascriptInterface
    public void SendMessage(String msg) {
        SendMessage(msg, null, null);
    }
}
