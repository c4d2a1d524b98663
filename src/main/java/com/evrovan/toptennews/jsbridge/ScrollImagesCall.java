/*
 * Handles showBigImage: parses load_all and, when it is false, an images array of strings, then
 * passes both to the activity's onRelatedNewsLoaded. Replies {"res":"ok"} whenever that call
 * returns.
 */
package com.evrovan.toptennews.jsbridge;

import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.common.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollImagesCall extends JsBridge.JsCall {

    private static final String TAG = ScrollImagesCall.class.getSimpleName();

    public ScrollImagesCall(WebActivity activity) {
        super(activity);
    }

    @Override
    public String handle(String content, JsBridge bridge) {
        Logger2.d(TAG, content);
        boolean loadAll = false;
        List<String> images = null;
        // Parse errors are swallowed: a missing load_all leaves loadAll false and images null, and
        // load_all false with no images array also leaves images null.
        try {
            JSONObject jsObject = new JSONObject(content);
            loadAll = jsObject.getBoolean("load_all");
            if (!loadAll) {
                JSONArray imageArray = jsObject.getJSONArray("images");
                images = new ArrayList<>();
                int len = imageArray.length();
                for (int i = 0; i < len; i++) {
                    images.add(imageArray.getString(i));
                }
            }
        } catch (JSONException e) {
        }

        if (getActivity() != null) {
            getActivity().onRelatedNewsLoaded(loadAll, images);
        }
        return "{\"res\":\"ok\"}";
    }
}
