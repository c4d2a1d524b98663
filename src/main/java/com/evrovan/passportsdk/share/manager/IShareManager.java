/*
 * The contract every platform share manager implements, plus the enums they share. ShareType lists
 * every content kind, and the value's prefix names its platform. Each manager reads shareType from
 * its own share object and branches on it. ShareRet lists the states of one share attempt.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.BaseShareObject;

public interface IShareManager {
    public enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT,
        SHARE_TO_QQ_TYPE_IMAGE,
        SHARE_TO_QQ_TYPE_AUDIO,
        SHARE_TO_QQ_TYPE_APP,

        SHARE_TO_QZONE_TYPE_IMAGE_TEXT,
        SHARE_TO_QZONE_TYPE_APP,

        SHARE_TO_WECHAT_TYPE_TEXT,
        SHARE_TO_WECHAT_TYPE_IMAGE,
        SHARE_TO_WECHAT_TYPE_MUSIC,
        SHARE_TO_WECHAT_TYPE_VIDEO,
        SHARE_TO_WECHAT_TYPE_WEBPAGE,
        SHARE_TO_WECHAT_TYPE_APP,
        SHARE_TO_WECHAT_TYPE_EMOJI,


        SHARE_TO_WEIBO_TYPE_TEXT,
        SHARE_TO_WEIBO_TYPE_IMAGE,
        SHARE_TO_WEIBO_TYPE_MUSIC,
        SHARE_TO_WEIBO_TYPE_VIDEO,
        SHARE_TO_WEIBO_TYPE_WEBPAGE,

        SHARE_TO_FB_TYPE_WEBPAGE,
        SHARE_TO_FB_TYPE_IMAGE,
        SHARE_TO_FB_TYPE_VIDEO,
        SHARE_TO_FB_TYPE_MEDIA
    }

    public enum ShareRet {
        SHARE_START,
        SHARE_SUCEE,
        SHARE_CANCEL,
        SHARE_FAIL
    }

    /**
     * In the QQ and Facebook managers, destroy also clears the static instance, so the next
     * getInstance builds a new manager.
     */
    public void destroy();
    public boolean isInstalled(Activity activity);
    /**
     * Failed preconditions are reported through listener.onFail before share returns. A launched
     * share reports its outcome later, through the same listener.
     */
    public void share(BaseShareObject shareObj, IResponseUIListener listener);
}
