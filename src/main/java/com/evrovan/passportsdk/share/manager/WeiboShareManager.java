/*
 * Shares text, images, music, video or web pages to Weibo through one process-wide manager, and
 * registers the Weibo SDK when that manager is first created. A call to share validates the share
 * object and assembles a WeiboMultiMessage into a pending request. It stores the caller's listener
 * and launches WeiboShareAssistActivity. sendRequest later hands the stored request, the AuthInfo
 * and any cached share token to the SDK, and outcomes reach onResponse, which turns Weibo error
 * codes into the listener's onFail or onSuccess. Static helpers save and restore the app key,
 * redirect URL and scope through a Bundle under matching keys, install a listener that relays
 * results into the assist activity, and unpack results that activity returns.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.WeiboShareAssistActivity;
import com.evrovan.passportsdk.prefs.ShareTokenPrefs;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareManager extends ShareManagerImpl {
    private static final String TAG = "WeiboShareManager";

    /**
     * Singleton created lazily by getInstance and reset to null by destroy, so the next
     * getInstance builds a fresh manager with new settings.
     */
    public static WeiboShareManager mInstance;

    public static final int REQUEST_CODE = 60011;

    /**
     * Static handle created and registered in the constructor; isSupportClientShare treats null,
     * as after destroy, as no client support.
     */
    public static IWeiboShareAPI mWeiboShareAPI;

    private Context context;
    private String appKey;
    private String redirectUrl;
    private String scope;

    /**
     * Pending request built at the end of share and read by sendRequest; it is null until a share
     * call gets that far, and again after destroy.
     */
    private SendMultiMessageToWeiboRequest request;
    /**
     * Listener of the most recent share call; onResponse logs and drops results while it is null.
     */
    private IResponseUIListener listener;
    private AuthInfo authInfo;

    private WeiboShareManager(Context context, AppidObject appidObject) {
        // The application context is kept so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.appKey = appidObject.appid;
        this.redirectUrl = appidObject.redirectUrl;
        this.scope = appidObject.scope;

        Logger.i(TAG, String
                .format("[WeiboShareManager] mContext=%s, mobileAppId=%s, redirectUrl=%s, scope=%s", this.context,
                        appKey, redirectUrl, scope));

        ConfigUtils.checkArgs("[WeiboShareManager] appKey, redirectUrl, scope", this.appKey, this.redirectUrl,
                this.scope);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.context, this.appKey);
        mWeiboShareAPI.registerApp();

        // Kept for sendRequest, which passes it to the SDK together with the cached share token.
        this.authInfo = new AuthInfo(this.context, this.appKey, this.redirectUrl, this.scope);
    }

    private TextObject buildTextObject(WeiboShareObject weiboObj) {
        TextObject textObject = new TextObject();
        textObject.text = weiboObj.text;

        return textObject;
    }

    /**
     * Relays outcomes to WeiboShareAssistActivity: failures pass their code and message through,
     * and success passes ERR_CODE_OK with the JSON serialized to a string, which
     * onActivityResultData later parses back.
     */
    private IResponseUIListener createResponseListener() {
        return new IResponseUIListener() {
            @Override
            public void onFail(int ret, String msg) {
                WeiboShareAssistActivity.setResultAndFinish(ret,msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                WeiboShareAssistActivity.setResultAndFinish(PassportConstant.ERR_CODE_OK, data.toString());
            }
        };
    }

    /**
     * Prefers the in-memory bitmap over the file path and returns null when neither is set, which
     * share treats as "no image". For example, imageBmp null and imagePath "/sdcard/a.jpg" gives
     * an ImageObject carrying only that path.
     */
    private ImageObject buildImageObject(WeiboShareObject weiboObj) {
        ImageObject imageObject = new ImageObject();
        if (null != weiboObj.imageBmp) {
            imageObject.setImageObject(weiboObj.imageBmp);
        } else if (!TextUtils.isEmpty(weiboObj.imagePath)) {
            imageObject.imagePath = weiboObj.imagePath;
        } else {
            imageObject = null;
        }

        return imageObject;
    }

    /**
     * Builds the music, video or web page object for shareType. A missing required URL reports
     * ERR_CODE_WB_PARAM_ERR to the stored listener and returns null, and share then returns
     * without reporting a second time. Optional fields are copied only when non-empty or, for
     * duration, positive.
     */
    private BaseMediaObject buildMediaObject(WeiboShareObject weiboObj) {
        BaseMediaObject mediaObject = null;

        if (weiboObj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_MUSIC) {
            mediaObject = new MusicObject();

            if (TextUtils.isEmpty(weiboObj.musicUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "音乐地址不能为空");
                return null;
            }

            mediaObject.actionUrl = weiboObj.musicUrl;

            if (!TextUtils.isEmpty(weiboObj.dataUrl)) {
                ((MusicObject) mediaObject).dataUrl = weiboObj.dataUrl;
            }

            if (!TextUtils.isEmpty(weiboObj.dataHdUrl)) {
                ((MusicObject) mediaObject).dataHdUrl = weiboObj.dataHdUrl;
            }

            // A duration of 0 or less leaves the SDK object's default in place.
            if (weiboObj.duration > 0) {
                ((MusicObject) mediaObject).duration = weiboObj.duration;
            }

            if (!TextUtils.isEmpty(weiboObj.defaultText)) {
                ((MusicObject) mediaObject).defaultText = weiboObj.defaultText;
            }
        } else if (weiboObj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_VIDEO) {
            mediaObject = new VideoObject();
            if (TextUtils.isEmpty(weiboObj.videoUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "视频地址不能为空");
                return null;
            }

            mediaObject.actionUrl = weiboObj.videoUrl;

            if (!TextUtils.isEmpty(weiboObj.dataUrl)) {
                ((VideoObject) mediaObject).dataUrl = weiboObj.dataUrl;
            }

            if (!TextUtils.isEmpty(weiboObj.dataHdUrl)) {
                ((VideoObject) mediaObject).dataHdUrl = weiboObj.dataHdUrl;
            }

            if (weiboObj.duration > 0) {
                ((VideoObject) mediaObject).duration = weiboObj.duration;
            }

            if (!TextUtils.isEmpty(weiboObj.defaultText)) {
                ((VideoObject) mediaObject).defaultText = weiboObj.defaultText;
            }
        } else if (weiboObj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE) {
            mediaObject = new WebpageObject();
            if (TextUtils.isEmpty(weiboObj.webpageUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "网页地址不能为空");
                return null;
            }
            mediaObject.actionUrl = weiboObj.webpageUrl;
        }

        //共有
        mediaObject.identify = Utility.generateGUID();

        // Title, description and thumbnail were already checked in share, so among these guards
        // only the one for an empty title can actually skip a value.
        if (!TextUtils.isEmpty(weiboObj.title)) {
            mediaObject.title = weiboObj.title;
        }

        if (!TextUtils.isEmpty(weiboObj.description)) {
            mediaObject.description = weiboObj.description;
        }

        if (null != weiboObj.thumbBmp) {
            mediaObject.setThumbImage(weiboObj.thumbBmp);
        }

        return mediaObject;
    }

    /**
     * Reads the keys written by saveInstanceState; the values only take effect when no instance
     * exists yet, because the overload below returns any existing singleton unchanged.
     */
    public static IShareManager getInstance(Context context, Bundle weiboParams) {
        AppidObject appidObject = new AppidObject();
        appidObject.appid = weiboParams.getString("appKey");
        appidObject.redirectUrl = weiboParams.getString("redirectUrl");
        appidObject.scope = weiboParams.getString("scope");
        return getInstance(context, appidObject);
    }

    /**
     * Synchronized so that concurrent first calls construct and register only one manager; later
     * calls ignore appidObject.
     */
    public static synchronized IShareManager getInstance(Context context, AppidObject appidObject) {
        if (null == mInstance) {
            mInstance = new WeiboShareManager(context, appidObject);
        }
        return mInstance;
    }

    /**
     * Unpacks the result the assist activity returns, and reports nothing when getResultExtra
     * gives null. With retCode ERR_CODE_OK the message must parse as JSON, otherwise the listener
     * gets ERR_CODE_USER_SHARE_FAIL; any other code is forwarded with the raw message.
     */
    public static void onActivityResultData(int retCode, Intent data, IResponseUIListener listener) {
        String msgData;
        msgData = WeiboShareAssistActivity.getResultExtra(retCode, data);
        if(msgData != null) {
            if (retCode == PassportConstant.ERR_CODE_OK) {
                JSONObject json;
                try {
                    json = new JSONObject(msgData);
                } catch (Exception e) {
                    Logger.i(TAG, "[onActivityResultData] [share fail] ex=" + e.getMessage());
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "分享失败");
                    return;
                }
                Logger.i(TAG, "[onActivityResultData] [share success]");
                listener.onSuccess(json);
            } else {
                Logger.i(TAG, "[onActivityResultData] [share fail] errCode=" + retCode + ",errMsg=" + msgData);
                listener.onFail(retCode, msgData);
            }
        }
    }

    /**
     * Writes under the same keys that getInstance(Context, Bundle) reads, so a recreated component
     * can rebuild the manager; nothing is written while no instance exists.
     */
    public static void saveInstanceState(Bundle outState) {
        if (mInstance != null) {
            outState.putString("appKey", WeiboShareManager.mInstance.appKey);
            outState.putString("redirectUrl", WeiboShareManager.mInstance.redirectUrl);
            outState.putString("scope", WeiboShareManager.mInstance.scope);
        }
    }

  /**
   * Installs the relay listener only when none is set, so a listener stored by share is not
   * replaced.
   */
  public static void staticGetListener() {
        if (mInstance != null && mInstance.listener == null) {
            mInstance.listener = mInstance.createResponseListener();
        }
    }

    /**
     * With the cached token cleared, the next sendRequest passes an empty token to the SDK.
     */
    public void clearInfo() {
        ShareTokenPrefs.getInstance(context).clearWbShareToken();
    }

    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + mInstance
                + ", mRequest=" + request + ", mWeiboShareAPI=" + mWeiboShareAPI);
        // Only these fields and the static handles are cleared; authInfo and the key, redirect URL
        // and scope stay on this object, which is dropped from mInstance.
        context = null;
        listener = null;
        request = null;
        // Clearing the static API makes isInstalled report false until getInstance builds a new
        // manager.
        mWeiboShareAPI = null;
        mInstance = null;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        return isSupportClientShare();
    }

    /**
     * Client sharing needs a registered API and a support level of at least 10351 reported by the
     * installed Weibo app.
     */
    public boolean isSupportClientShare() {
        boolean isSupport = false;
        if(null != mWeiboShareAPI) {
            if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
                isSupport = true;
            }
        }
        Logger.i(TAG, "[isSupportClientShare] isSupport=" + isSupport);
        return isSupport;
    }

    /**
     * isClient false marks results coming from the authorization callbacks in sendRequest, so the
     * assist activity is finished before the listener is told. Codes other than cancel, fail and
     * OK fall through the switch and report nothing.
     */
    public void onResponse(int baseResp, String errStr , boolean isClient) {
        if(!isClient){
            WeiboShareAssistActivity.finishAssist();
        }
        if (listener == null) {
            Logger.e(TAG, "[onResponse] [listener is null]");
            return;
        }
        switch (baseResp) {
            case WBConstants.ErrorCode.ERR_CANCEL:
                Logger.i(TAG, "[onResponse] [share cancel]");
                listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "用户取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Logger.i(TAG, "[onResponse] [share fail] errCode=" + baseResp + ",errMsg=" + errStr);
                listener.onFail(baseResp,errStr);
                break;
            // Success reports a JSON object holding only ret = ERR_CODE_USER_SHARE_SUCC, after
            // onShareSuccess is given the provider name "WEIBO".
            case WBConstants.ErrorCode.ERR_OK:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onShareSuccess(context, ShareManagerFactory.ProviderType.WEIBO.name());
                Logger.i(TAG, "[onResponse] [share success]");
                listener.onSuccess(jsonObject);
                break;
        }

    }

    /**
     * Must follow share, which stores the request this sends; a missing cached token is turned
     * into an empty string before the SDK call.
     */
    public void sendRequest(Activity activity) {
        String shareToken = ShareTokenPrefs.getInstance(context).getWbShareToken();
        if (TextUtils.isEmpty(shareToken)) {
            shareToken = "";
        }

        this.mWeiboShareAPI.sendRequest(activity, this.request, this.authInfo, shareToken,
                new WeiboAuthListener() {
                    @Override
                    public void onCancel() {
                        onResponse(WBConstants.ErrorCode.ERR_CANCEL, null, false);
                    }

                    @Override
                    public void onComplete(Bundle baseResp) {
                        // onComplete only caches a non-empty token for later shares and does not
                        // call onResponse.
                        Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(baseResp);
                        String shareToken = oauth2AccessToken.getToken();
                        if (!TextUtils.isEmpty(shareToken)) {
                            ShareTokenPrefs.getInstance(context).setWbShareToken(shareToken);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        onResponse(WBConstants.ErrorCode.ERR_FAIL, e.getMessage(), false);
                    }
                });

    }

    /**
     * The network check reports to the argument listener before it is stored, so a failed check
     * leaves the previous listener in place; every later failure goes through this.listener.
     */
    @Override
    public void share(BaseShareObject shareObj, IResponseUIListener listener) {
        BaseMediaObject baseMediaObject = null;

        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        this.listener = listener;
        WeiboShareObject weiboObj = (WeiboShareObject) shareObj;

        // Without an activity the assist activity cannot be launched, so the share stops here.
        if (null == weiboObj.activity) {
            Logger.i(TAG, "##share## [share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }

        WeiboMultiMessage weiboMsg = new WeiboMultiMessage();
        Logger.i(TAG, "##share## [share] type=" + weiboObj.shareType);
        // Text shares need non-empty text. Image shares need an image, and also text unless the
        // installed client supports client sharing. Every other type needs a title, a non-empty
        // description, a thumbnail and its type's URL. For example, an image share with empty text
        // and a client at support level 10351 sends the image alone.
        if (weiboObj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_TEXT) {
            if (TextUtils.isEmpty(weiboObj.text)) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }

            weiboMsg.textObject = buildTextObject(weiboObj);
        } else if (weiboObj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_IMAGE) {
            if (!TextUtils.isEmpty(weiboObj.text)) {
                weiboMsg.textObject = buildTextObject(weiboObj);
            } else if(!isSupportClientShare()){
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }

            if (null == buildImageObject(weiboObj)) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "图片不能为空");
                return;
            }

            weiboMsg.imageObject = buildImageObject(weiboObj);
        } else {
            // For media types, text and image are optional extras added only when present.
            if (!TextUtils.isEmpty(weiboObj.text)) {
                weiboMsg.textObject = buildTextObject(weiboObj);
            }

            if (null != buildImageObject(weiboObj)) {
                weiboMsg.imageObject = buildImageObject(weiboObj);
            }

            // Checked in this order, so only the first missing field is reported.
            if (null == weiboObj.title) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "标题不能为空");
                return;
            } else if (null == weiboObj.description || weiboObj.description.equals("")) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "描述不能为空");
                return;
            } else if (null == weiboObj.thumbBmp) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "缩略图不能为空");
                return;
            }

            baseMediaObject = buildMediaObject(weiboObj);
            if (null == baseMediaObject) {
                return;
            } 

            weiboMsg.mediaObject = baseMediaObject;
        }

        // A fresh request replaces any earlier pending one; its transaction is the current time in
        // milliseconds written as a decimal string.
        this.request = new SendMultiMessageToWeiboRequest();
        this.request.transaction = String.valueOf(System.currentTimeMillis());
        this.request.multiMessage = weiboMsg;

        // Nothing is sent yet; the request stays pending in this singleton until sendRequest runs.
        WeiboShareAssistActivity.launch(weiboObj.activity);
    }
}
