/*
 * Shares to QQ and Qzone by packing a QQShareObject into a Bundle and launching
 * QQShareAssistActivity, which later calls handleShareResult with the outcome. One process-wide
 * instance holds the application context, the appId from the first getInstance, and the listener
 * of the latest share call. handleShareResult reports to that listener, so a newer share replaces
 * the one waiting on an earlier result. The public constants are the keys and codes exchanged with
 * the assist activity.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareManager extends ShareManagerImpl {
    private static final String TAG = "QQShareManager";
    public static final String FROM = "start_from";
    public static final String FROM_SDK = "sdk_QQShareManager";

    /**
     * ShareManagerFactory.onActivityResultData also matches this code when routing results to QQ.
     */
    public static final int SHARE_REQUEST_CODE = 0x06;
    /**
     * This key holds one of RESULT_FAIL, RESULT_CANCEL or RESULT_SUCCESS in the Bundle that
     * handleShareResult reads.
     */
    public static final String SHARE_RESULT = "share.result";
    public static final int RESULT_FAIL = 5;//失败
    public static final int RESULT_CANCEL = 3;//取消
    public static final int RESULT_SUCCESS = 4;//成功
    public static final String ERR_CODE = "error_code";
    public static final String ERR_MSG = "error_msg";
    public static final String ERR_DATA = "error_data";

    /**
     * Passed as the type argument to QQShareAssistActivity.startShare. share sends QQ kinds with
     * TYPE_SHARE_QQ and Qzone kinds with TYPE_SHARE_QZONE.
     */
    public static final int TYPE_SHARE_QQ = 0x01;
    public static final int TYPE_SHARE_QZONE = 0x02;
    public static final String EXTRA_DATA = "qq.share.extra.data";
    public static final String SHARE_TYPE = "share.type";
    public static final String APPID = "qq_share_id";


    private Context context;
    private String appId;
    private static QQShareManager instance;
    private IResponseUIListener listener;
    private QQShareManager(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        Logger.i(TAG, String.format("[QQShareManager] mContext=%s, mobileAppId=%s", this.context, appId));
        // appId is checked after it is stored, so a rejected appId fails construction and
        // getInstance assigns no instance.
        ConfigUtils.checkArgs("[QQShareManager] appId", appId);
    }

    /**
     * appId from later calls is ignored until destroy clears the instance.
     */
    public static synchronized IShareManager getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new QQShareManager(context, appId);
        }
        return instance;
    }

    @Override
    public void destroy() {
        // Clearing the listener makes a result arriving after destroy only log and return.
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + instance);
        context = null;
        listener = null;
        instance = null;
    }

    // Intentionally empty: share results are delivered through handleShareResult.
    public static void onActivityResultData(int requestCode,
                                            int resultcode, Intent data, IResponseUIListener listener) {
    }

    /**
     * Non-OK resultCodes count as cancel, and OK with null data counts as failure. Otherwise the
     * SHARE_RESULT value decides the outcome. A missing or unknown value (-1 by default) matches
     * no case, so the listener is never called. For example, data holding share.result 5 and
     * error_data {error_code 100, error_msg "x"} ends in onFail(100, "x").
     */
    public void handleShareResult(int resultCode, Bundle data) {
        if (listener == null) {
            Logger.i(TAG, "[handleShareResult] [listener is null]");
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Logger.i(TAG, "[handleShareResult] [data is null]");
                listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "handleShareResult data is null");
                return;
            }
            switch (data.getInt(SHARE_RESULT, -1)) {
                case RESULT_FAIL:
                    Bundle bundle = data.getBundle(ERR_DATA);
                    Logger.i(TAG, "[handleShareResult] [share fail] bundle=" + data.toString());
                    if (bundle != null) {
                        // Bundle.getInt returns 0 when error_code is absent.
                        listener.onFail(bundle.getInt(ERR_CODE), bundle.getString(ERR_MSG));
                    } else {
                        listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "qq params error");
                    }
                    break;
                case RESULT_CANCEL:
                    Logger.i(TAG, "[handleShareResult] [user cancel]");
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
                    break;
                case RESULT_SUCCESS:
                    // On success the caller receives {"ret": ERR_CODE_USER_SHARE_SUCC}. A
                    // JSONException is only printed, and onSuccess still runs.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passes the enum name "QQ" as the provider to the base-class success hook,
                    // before the listener is told.
                    onShareSuccess(context, ShareManagerFactory.ProviderType.QQ.name());
                    Logger.i(TAG, "[handleShareResult] [share success]");
                    listener.onSuccess(json);
                    break;
            }
        } else {
            // Any resultCode other than RESULT_OK, including RESULT_CANCELED, is reported as a
            // user cancel.
            Logger.i(TAG, "[handleShareResult] [user cancel]");
            listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Returns false after destroy, because context is then null.
        if (activity == null || context == null)
            return false;
        // A new Tencent instance is built on every call, using the stored appId.
        Tencent tIntance = Tencent.createInstance(appId, context);
        return tIntance.isSupportSSOLogin(activity);
    }

    @Override
    public void share(BaseShareObject shareObj, final IResponseUIListener listener) {
        // The checks run in order: network, then activity, then installed client. Each failure
        // reports once and returns, before this.listener changes, so a failed call leaves the
        // previous listener in place.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        QQShareObject qqShareObject = (QQShareObject) shareObj;
        if (qqShareObject.activity == null) {
            Logger.i(TAG, "##share## [share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }
        if (!isInstalled(qqShareObject.activity)) {
            Logger.i(TAG, "##share## [share] [fail, qq not installed]");
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "QQ客户端未安装");
            return;
        }
        // Stored before the bundles are built, because createImageBundle reports its failure
        // through this field.
        this.listener = listener;
        Bundle bundle = null;
        int type = -1;
        IShareManager.ShareType shareType = qqShareObject.shareType;
        if (shareType == ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT) {//IMAGE_TEXT
            type = TYPE_SHARE_QQ;
            bundle = createImageTextBundle(qqShareObject);
        } else if (shareType == ShareType.SHARE_TO_QQ_TYPE_IMAGE) {//IMAGE
            type = TYPE_SHARE_QQ;
            bundle = createImageBundle(qqShareObject);
            // Null means createImageBundle has already called onFail, so nothing is launched.
            if (bundle == null) {
                return;
            }
        } else if (shareType == ShareType.SHARE_TO_QQ_TYPE_AUDIO) {//AUDIO
            type = TYPE_SHARE_QQ;
            bundle = createAudioBundle(qqShareObject);
        } else if (shareType == ShareType.SHARE_TO_QQ_TYPE_APP) {//APP
            type = TYPE_SHARE_QQ;
            bundle = createAppBundle(qqShareObject);
        } else if (shareType == ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT) {//QZONE_IMAGE_TEXT
            type = TYPE_SHARE_QZONE;
            bundle = createQzoneImageTextBundle(qqShareObject);
        } else if (shareType == ShareType.SHARE_TO_QZONE_TYPE_APP) {//QZONE_APP
            type = TYPE_SHARE_QZONE;
            bundle = createQzoneAppBundle(qqShareObject);
        }
        Logger.i(TAG, "##share## [share] type=" + shareType);
        // A shareType outside the six QQ and Qzone kinds leaves type at -1 and bundle null, and
        // the activity is still launched with them.
        Intent intent = new Intent(qqShareObject.activity, QQShareAssistActivity.class);
        // Marks the launch as coming from this SDK manager.
        intent.putExtra(QQShareManager.FROM, QQShareManager.FROM_SDK);
        QQShareAssistActivity.startShare(qqShareObject.activity, intent, type, appId, bundle);
    }

    /**
     * The QQ image-text bundle uses the same req_type as the Qzone image-text bundle. It differs
     * by passing imageUrl as a single string and by adding cflag.
     */
    private Bundle createImageTextBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", qqShareObject.title);
        bundle.putString("summary", qqShareObject.summary);
        bundle.putString("targetUrl", qqShareObject.targetUrl);
        bundle.putString("imageUrl", qqShareObject.imageUrl);
        bundle.putInt("cflag", 2);
        return bundle;
    }

    /**
     * TextUtils.isEmpty also catches a null imageUrl. The value is then sent under imageLocalUrl,
     * as a local path.
     */
    private Bundle createImageBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();

        String imageUrl = qqShareObject.imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "图片路径错误");
            return null;
        }
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", qqShareObject.imageUrl);
        bundle.putInt("cflag", 2);
        return bundle;
    }

    /**
     * Like createImageTextBundle, but it adds audio_url and uses its own req_type.
     */
    private Bundle createAudioBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();
        bundle.putString("title", qqShareObject.title);
        bundle.putString("targetUrl", qqShareObject.targetUrl);
        bundle.putString("summary", qqShareObject.summary);
        bundle.putString("imageUrl", qqShareObject.imageUrl);
        bundle.putString("audio_url", qqShareObject.audioUrl);
        bundle.putInt("req_type", 2);
        bundle.putInt("cflag", 2);
        return bundle;
    }

    /**
     * Sends no targetUrl, unlike the image-text and audio bundles.
     */
    private Bundle createAppBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type",
                6);
        bundle.putString("title", qqShareObject.title);
        bundle.putString("summary", qqShareObject.summary);
        bundle.putString("imageUrl", qqShareObject.imageUrl);
        bundle.putInt("cflag", 2);
        return bundle;
    }

    private Bundle createQzoneImageTextBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();
        bundle.putString("title", qqShareObject.title);
        bundle.putString("summary", qqShareObject.summary);
        bundle.putString("targetUrl", qqShareObject.targetUrl);
        // Always a one-element list, so a null imageUrl is sent as a list holding null.
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(qqShareObject.imageUrl);
        bundle.putStringArrayList("imageUrl", imgs);
        bundle.putInt("req_type", 1);
        return bundle;
    }

    /**
     * Mirrors createAppBundle for Qzone, but imageUrl goes in a one-element list and no cflag is
     * set.
     */
    private Bundle createQzoneAppBundle(QQShareObject qqShareObject) {
        Bundle bundle = new Bundle();
        bundle.putString("title", qqShareObject.title);
        bundle.putString("summary", qqShareObject.summary);
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(qqShareObject.imageUrl);
        bundle.putStringArrayList("imageUrl", imgs);
        bundle.putInt("req_type", 6);
        return bundle;
    }
}
