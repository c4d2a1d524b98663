/*
 * Handles onClickImage: finds the clicked url among the activity's related-news entries, then
 * opens PicturePagerActivity with the whole array, the matching index and, when the page gave a
 * non-zero position, the on-screen image rectangle for an opening animation. Returns an empty
 * string in every case.
 */
package com.evrovan.toptennews.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.toptennews.detail.web.PicturePagerActivity;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.main.SeNewsApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示大图
 */
public class ShowBigImageCall extends JsBridge.JsCall {

    public ShowBigImageCall(WebActivity activity) {
        super(activity);
    }

    @Override
    public WebActivity getActivity() {
        return super.getActivity();
    }

    @Override
    public String handle(String content, JsBridge bridge) {
        String result = "";
        if (getActivity() == null) {
            return result;
        }
        // Any exception, including malformed page JSON, ends the call silently and nothing opens.
        try {
            JSONArray array = getActivity().getRelatedNewsArray();
            if (array != null && array.length() > 0) {
                // Position and index stay 0 when no entry matches, so the pager opens at the first
                // image without animation.
                int posX = 0, posY = 0, posW = 0, posH = 0;
                JSONObject jsObject = new JSONObject(content);
                int imageIndex = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject iObject = array.optJSONObject(i);
                    if (iObject == null) {
                        continue;
                    }

                    String imageUrl;
                    // An entry may name its image under url or image; an entry with neither throws
                    // and cancels the whole call through the outer catch.
                    if (iObject.has("url")) {
                        imageUrl = iObject.getString("url");
                    } else {
                        imageUrl = iObject.getString("image");
                    }

                    if (TextUtils.equals(imageUrl, jsObject.getString("url"))) {
                        JSONArray posArray = jsObject.getJSONArray("pos");
                        posX = posArray.getInt(0);
                        posY = posArray.getInt(1);
                        posW = posArray.getInt(2);
                        posH = posArray.getInt(3);
                        imageIndex = i;
                        break;
                    }
                }
                String imgAry = array.toString();
                if (!TextUtils.isEmpty(imgAry)) {
                    Intent intent = new Intent(getActivity(), PicturePagerActivity.class);
                    SeNewsApplication.setPendingShare(getActivity().getNewsItem());
                    intent.putExtra("img_ary", imgAry);
                    intent.putExtra("selectIdx", imageIndex);
                    boolean animate = true;
                    // A zero x or y counts as no position, e.g. pos [0,120,300,200] turns the
                    // animation off.
                    if (posX == 0 || posY == 0) {
                        animate = false;
                    } else {
                        // The four returned values are treated as left, top, right, bottom, e.g.
                        // [10,20,310,220] gives a 300 by 200 rectangle at (10,20).
                        int[] pos = getActivity().getImageRect(posX, posY, posW, posH);
                        PicturePagerActivity.putLocationExtras(intent, pos[0], pos[1], pos[2] - pos[0],
                                pos[3] - pos[1]);
                    }
                    intent.putExtra("animate", animate);
                    getActivity().startActivity(intent);
                    // Passing 0 and 0 disables the default activity transition animation.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
