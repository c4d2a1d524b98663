/*
 * Sends content to WeChat through the WeChat SDK and turns WeChat's later reply into calls on a
 * response listener. One shared instance saves the app id in WeixinPrefs and registers it with an
 * IWXAPI client. share checks the network and whether the client is installed, then stores the
 * listener and picks a message builder by shareType. The request is sent only when that builder
 * returns non-null; builders report missing fields to the stored listener themselves. callback
 * receives the reply, resets the stored type and maps the response code onto that same listener,
 * so a listener must be stored before the reply arrives.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.prefs.WeixinPrefs;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatShareManager extends ShareManagerImpl {

    private static final String TAG = "WeChatShareManager";
    /**
     * Created lazily by getInstance and set back to null by destroy, so a later getInstance builds
     * a fresh instance.
     */
    private static WeChatShareManager sInstance = null;
    /**
     * Null after destroy; isInstalled checks for that, share does not.
     */
    public IWXAPI iwxapi;
    private Context mContext;
    /**
     * Replaced on every share that gets past the network and install checks;
     * setIResponseUIListener only fills it when empty. Builders and callback both report through
     * it.
     */
    private IResponseUIListener mListener;

    private WeChatShareManager(Context context, String appId) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        Logger.i(TAG, String.format("[WeChatShareManager] mContext=%s, mobileAppId=%s", mContext, appId));

        ConfigUtils.checkArgs("[WeChatShareManager] appId", appId);

        (new WeixinPrefs(mContext)).setAppId(appId);
        iwxapi = WXAPIFactory.createWXAPI(mContext, appId, false);
        // Registers the same appId that was just saved to WeixinPrefs.
        iwxapi.registerApp(appId);

    }

    /**
     * Only the first call's context and appId are used; later calls return the existing instance
     * even with a different appId, until destroy clears it. synchronized keeps two threads from
     * both constructing one.
     */
    public static synchronized IShareManager getInstance(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new WeChatShareManager(context, appId);
        }
        return sInstance;
    }

    /**
     * Needs both a non-empty text and a non-empty description. Text is checked first, so when both
     * are missing only the text error is reported. Returns null after any onFail.
     */
    private WXMediaMessage buildTextMessage(WeChatShareObject shareObject) {
        WXMediaMessage msg = null;
        WXTextObject textObj = new WXTextObject();
        if (TextUtils.isEmpty(shareObject.text)) {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "文本不能为空");
        } else {
            textObj.text = shareObject.text;
            if (TextUtils.isEmpty(shareObject.description)) {
                mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "描述不能为空");
            } else {
                msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = shareObject.description;
            }
        }
        return msg;
    }

    /**
     * A local image path wins over a bitmap when both are set. A thumbnail is also required: for
     * example, a path set with a null thumbByte gives one onFail and a null result.
     */
    private WXMediaMessage buildImageMessage(WeChatShareObject shareObject) {
        WXImageObject imgObj;
        WXMediaMessage msg = null;
        if (shareObject.imageLocalPath != null) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(shareObject.imageLocalPath);
        }
        else if (shareObject.imageBmp != null) {
            imgObj = new WXImageObject(shareObject.imageBmp);
        }
        else {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "图片不能为空");
            return msg;
        }
        msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        if (shareObject.thumbByte != null) {
            msg.thumbData = shareObject.thumbByte;
        }
        else {
            // The message built above is dropped so share sends nothing.
            msg = null;
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
        }
        return msg;
    }

    /**
     * The URL is checked before the thumbnail; title and description are copied as they are, even
     * when null.
     */
    private WXMediaMessage buildMusicMessage(WeChatShareObject shareObject) {
        WXMusicObject music = new WXMusicObject();
        WXMediaMessage msg = null;
        if (shareObject.musicUrl != null) {
            music.musicUrl = shareObject.musicUrl;
            msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = shareObject.title;
            msg.description = shareObject.description;
            if (shareObject.thumbByte != null) {
                msg.thumbData = shareObject.thumbByte;
            }
            else {
                msg = null;
                mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
            }
        }
        else {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "音频url不能为空");
        }
        return msg;
    }

    /**
     * Same checks as the music builder: the URL first, then a required thumbnail.
     */
    private WXMediaMessage buildVideoMessage(WeChatShareObject shareObject) {
        WXVideoObject video = new WXVideoObject();
        WXMediaMessage msg = null;
        if (shareObject.videoUrl != null) {
            video.videoUrl = shareObject.videoUrl;
            msg = new WXMediaMessage();
            msg.mediaObject = video;
            msg.title = shareObject.title;
            msg.description = shareObject.description;
            if (shareObject.thumbByte != null) {
                msg.thumbData = shareObject.thumbByte;
            }
            else {
                msg = null;
                mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
            }
        }
        else {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "视频url不能为空");
        }
        return msg;
    }

    /**
     * The URL and the title are required; description may be null and the thumbnail is optional
     * here, unlike the image, music, video and emoji builders.
     */
    private WXMediaMessage buildWebpageMessage(WeChatShareObject shareObject) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = null;
        if (shareObject.webpageUrl != null) {
            webpage.webpageUrl = shareObject.webpageUrl;
            msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            if (shareObject.title != null) {
                msg.title = shareObject.title;
                msg.description = shareObject.description;
                if (shareObject.thumbByte != null) {
                    msg.thumbData = shareObject.thumbByte;
                }
            }
            else {
                msg = null;
                mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "标题不能为空");
            }
        }
        else {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "网页url不能为空");
        }
        return msg;
    }

    /**
     * Never returns null and never calls onFail. A non-empty file path wins over file data; with
     * neither, the object carries no file, and extInfo is set only when non-empty.
     */
    private WXMediaMessage buildAppMessage(WeChatShareObject shareObject) {
        WXAppExtendObject appdata = new WXAppExtendObject();
        if (!TextUtils.isEmpty(shareObject.appLocalFilePath)) {
            appdata.filePath = shareObject.appLocalFilePath;
        } else if (shareObject.appFileData != null) {
            appdata.fileData = shareObject.appFileData;
        }
        if (!TextUtils.isEmpty(shareObject.extInfo)) {
            appdata.extInfo = shareObject.extInfo;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = appdata;
        msg.title = shareObject.title;
        msg.description = shareObject.description;
        if (shareObject.thumbByte != null) {
            msg.thumbData = shareObject.thumbByte;
        }
        return msg;
    }

    /**
     * A non-empty emoji path wins over emoji data. One of the two and a thumbnail are required;
     * each missing piece ends with onFail and null.
     */
    private WXMediaMessage buildEmojiMessage(WeChatShareObject shareObject) {
        WXEmojiObject emoji = new WXEmojiObject();
        WXMediaMessage msg = null;
        if (!TextUtils.isEmpty(shareObject.emojiPath)) {
            emoji.emojiPath = shareObject.emojiPath;
        } else if (shareObject.emojiData != null) {
            emoji.emojiData = shareObject.emojiData;
        } else {
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "表情不能为空");
            return msg;
        }
        msg = new WXMediaMessage();
        msg.mediaObject = emoji;
        msg.title = shareObject.title;
        msg.description = shareObject.description;
        if (shareObject.thumbByte != null) {
            msg.thumbData = shareObject.thumbByte;
        } else {
            msg = null;
            mListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
        }
        return msg;
    }

    /**
     * The stored type is reset before the listener check, so it is cleared even when no listener
     * is stored and nothing is reported.
     */
    public void callback(int errCode, String errMsg) {
        (new WeixinPrefs(mContext)).resetType();
            if(mListener == null) {
				Logger.i(TAG, "[callback] [share listener is null]");
            }
			else  {
                // WeChat response codes: 0 ok, -2 user cancel, -3 send failed, -4 auth denied
                switch (errCode) {
                    case 0:
                        // The success payload holds only the key "ret". If put throws, the trace
                        // is printed and success is still reported.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The inherited success hook gets the enum constant name, "WECHAT".
                        onShareSuccess(mContext, ShareManagerFactory.ProviderType.WECHAT.name());
                        Logger.i(TAG, "[callback] [share success]");
                        mListener.onSuccess(json);
                        break;
                    // Code -2 (and -4 below) map to the cancel code; -3 and every unlisted code
                    // map to the fail code.
                    case -2:
                        Logger.i(TAG, "[callback] [share cancel]");
                        mListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, errMsg);
                        break;
                    case -4:
                        Logger.i(TAG, "[callback] [share auth denied]");
                        mListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, errMsg);
                        break;
                    case -3:
                        Logger.i(TAG, "[callback] [share send fail]");
                        mListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, errMsg);
                        break;
                    default:
                        Logger.i(TAG, "[callback] [share fail] errCode=" + errCode + ",errMsg" + errMsg);
                        mListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, errMsg);
                        break;
                }
            }
    }

    /**
     * Clearing the static reference lets a later getInstance create a new instance, possibly with
     * another appId.
     */
    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + mContext + ", mListener=" + mListener + ", mInstance=" + sInstance + ", iwxapi=" + iwxapi);
        mContext = null;
        mListener = null;
        iwxapi = null;
        sInstance = null;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Returns false instead of throwing once destroy has cleared iwxapi; the activity argument
        // is not used.
        return iwxapi != null ? iwxapi.isWXAppInstalled() : false;
    }

    /**
     * Only fills an empty slot; share replaces the listener unconditionally.
     */
    public void setIResponseUIListener(IResponseUIListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
    }

    @Override
    public void share(BaseShareObject shareObject, IResponseUIListener listener) {
        // Early failures go to the listener passed in, and the stored listener is left as it was.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        if (!iwxapi.isWXAppInstalled()) {
            Logger.i(TAG, "##share## [share] [fail, wechat not installed]");
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "微信客户端未安装");
            return;
        }

        WXMediaMessage message = null;
        // Must be stored before any builder runs, because builders report errors through
        // mListener, and callback later reports the reply to it.
        mListener = listener;

        // The cast throws ClassCastException for any other BaseShareObject subtype.
        WeChatShareObject wechatShareObject = (WeChatShareObject) shareObject;
        IShareManager.ShareType shareType = wechatShareObject.shareType;
        Logger.i(TAG, "##share## [share] type=" + shareType);
        if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_TEXT) {
            message = buildTextMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE) {
            message = buildImageMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_MUSIC) {
            message = buildMusicMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_VIDEO) {
            message = buildVideoMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE) {
            message = buildWebpageMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_APP) {
            message = buildAppMessage(wechatShareObject);
        } else if (shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_EMOJI) {
            message = buildEmojiMessage(wechatShareObject);
        }
        // A shareType that matched no branch also leaves message null, so nothing is sent and no
        // listener is called.
        if (message != null) {
            (new WeixinPrefs(mContext)).setType(2);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // scene stays unset for app and emoji shares. For the others, scene true selects
            // WXSceneTimeline and false selects WXSceneSession.
            if (shareType != IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_APP && shareType != IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_EMOJI) {
                req.scene = wechatShareObject.scene? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            }
            iwxapi.sendReq(req);
        }
    }
}
