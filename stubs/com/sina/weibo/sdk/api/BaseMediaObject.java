// Stand-in for the Weibo SDK's BaseMediaObject (the SDK is not available here): a shared web page,
// music or video, with its link, id, title, description and thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** Whether the object holds what Weibo needs to show it. */
    public boolean checkArgs() {
        return !TextUtils.isEmpty(actionUrl) && !TextUtils.isEmpty(identify) && !TextUtils.isEmpty(title);
    }
}
