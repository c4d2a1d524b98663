/*
 * Handles pingbackFromPage with a fixed {"res" : "ok"} reply; the page's payload is ignored and
 * the activity is never touched.
 */
package com.evrovan.toptennews.jsbridge;

import com.evrovan.toptennews.detail.web.WebActivity;

public class PingbackCall extends JsBridge.JsCall {

    private static final String TAG = PingbackCall.class.getSimpleName();

    public PingbackCall(WebActivity activity) {
        super(activity);
    }

    @Override
    public String handle(String content, JsBridge bridge) {
        return "{\"res\" : \"ok\"}";
    }
}
