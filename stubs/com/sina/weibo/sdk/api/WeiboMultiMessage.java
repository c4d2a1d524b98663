// Stand-in for the Weibo SDK's WeiboMultiMessage (the SDK is not available here).
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** Whether there is something to post and each part holds what it needs. */
    public boolean checkArgs() {
        if (textObject == null && imageObject == null && mediaObject == null) {
            return false;
        }
        return (textObject == null || !TextUtils.isEmpty(textObject.text))
                && (imageObject == null || imageObject.checkArgs())
                && (mediaObject == null || mediaObject.checkArgs());
    }
}
