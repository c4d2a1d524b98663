/*
 * Drives Weibo OAuth sign-in and then exchanges the Weibo token for a passport session. login
 * stores the caller's listener in static fields and starts WeiboAssistActivity; the Weibo SDK
 * later reports to a WeiboAuthCallback, which finishes the assist activity, keeps the token, and
 * posts the token to the passport auth URL. A successful reply is saved as the session and cached
 * as user info and sgid. Static fields (auth info, SSO handler, listeners, singleton) are shared
 * between the manager and the assist activity. saveInstanceState and getInstance(Bundle) let the
 * singleton be rebuilt after the process is recreated.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.evrovan.passportsdk.activity.WeiboAssistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginManager extends BaseLoginManager implements IOtherSettingManager {

    /**
     * Singleton set by createInstance; staticGetWeiboListener and saveInstanceState read it, and
     * destroy clears it.
     */
    public static WeiboLoginManager mInstance;

    private Oauth2AccessToken mAccessToken;

    private Context mContext;

    private String mMobileAppId;

    private String mRedirectUrl;

    private String mClientId;

    private String mClientSecret;

    private String mInstanceId;

    /**
     * Starts as the constructor argument (false through getInstance) and is refreshed whenever
     * isInstalled finds an SSO handler.
     */
    private boolean mIsInstalled;

    /**
     * Starts empty so no refresh_token is sent until an authorization has supplied one; the value
     * then carries over to later passport logins.
     */
    private String mRefreshToken = "";

    /**
     * Static and replaced by each construction, so it always reflects the most recently built
     * manager's app id and redirect URL.
     */
    public static AuthInfo mAuthInfo;

    public static SsoHandler mSsoHandler;

    public static IResponseUIListener mListener;

    /**
     * Set by login and returned first by staticGetWeiboListener.
     */
    public static WeiboAuthListener mAuthListener;

    public static final int REQUEST_CODE = 60010;

    protected WeiboLoginManager(Context context, String appID, String redirectUrl, String clientId,
            String clientSecret, boolean isInstalled) {
        super(clientId, clientSecret, context);
        mContext = context.getApplicationContext();
        mClientId = clientId;
        mClientSecret = clientSecret;
        mInstanceId = MobileUtil.getInstanceId(mContext);
        mMobileAppId = appID;
        mIsInstalled = isInstalled;
        // An empty or null redirect URL falls back to the default Weibo OAuth page, so checkArgs
        // below only fails on the app id.
        if (TextUtils.isEmpty(redirectUrl)) {
            mRedirectUrl = "https://api.weibo.com/oauth2/default.html";
        } else {
            mRedirectUrl = redirectUrl;
        }
        // The client secret is logged as "***" rather than in clear.
        Logger.i("WeiboLoginManager", String.format(
                "[WeiboLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, "
                        + "isInstalled=%s, mRedirectUrl=%s, mInstanceId=%s", mContext, mClientId,
                "***", appID, isInstalled, mRedirectUrl, mInstanceId));

        ConfigUtils.checkArgs("[WeiboLoginManager] appId, redirectUrl", appID, mRedirectUrl);
        // The scope string sent with every authorization is fixed here; login's scope argument
        // does not change it.
        mAuthInfo = new AuthInfo(mContext, appID, mRedirectUrl,
                "allemail,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    }

    /**
     * While an instance exists, the arguments are ignored and the existing one is returned.
     */
    private static synchronized ILoginManager createInstance(Context context, String appID,
            String redirectUrl, String clientId, String clientSecret, boolean isInstalled) {
        if (mInstance == null) {
            mInstance = new WeiboLoginManager(context, appID, redirectUrl, clientId, clientSecret,
                    isInstalled);
        }
        return mInstance;
    }

    /**
     * 获取实例 WeiboLoginManager实例化不会主动调用发微博的相关授权过程 要使用相关功能可以使用静态方法staticGetWeiboListener
     */

    public static ILoginManager getInstance(Context context, String appID, String redirectUrl,
            String clientId, String clientSecret) {
        // New managers start with isInstalled false; isInstalled(Activity) refreshes the value
        // later.
        return createInstance(context, appID, redirectUrl, clientId, clientSecret, false);
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(mContext);
        Logger.i("WeiboLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void destroy() {
        Logger.i("WeiboLoginManager", "[destroy] [call] mContext=" + mContext + ", mInstance="
                + mInstance + ", mListener=" + mListener + ", mAuthListener=" + mAuthListener
                + ", mAuthInfo=" + mAuthInfo + ", mSsoHandler=" + mSsoHandler);
        // The static auth info and SSO handler are cleared too, so a new manager must be
        // constructed before isInstalled can build a handler again.
        mContext = null;
        mInstance = null;
        mListener = null;
        mAuthListener = null;
        mAuthInfo = null;
        mSsoHandler = null;
    }

    @Override
    public void getUserInfo(IResponseUIListener callback) {
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        Logger.i("WeiboLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject json = new JSONObject(userInfo);
                callback.onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            callback.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }

    @Override
    public boolean isInstalled(Activity context) {
        // The handler is built lazily from the first non-null activity and reused for later calls.
        // With a null activity and no handler, the cached flag is returned unchanged.
        if (null == mSsoHandler && context != null) {
            mSsoHandler = new SsoHandler(context, mAuthInfo);
        }
        if (mSsoHandler != null) {
            mIsInstalled = mSsoHandler.isWeiboAppInstalled();
        }
        Logger.i("WeiboLoginManager", "[isInstalled] [call] isInstalled=" + mIsInstalled);
        return mIsInstalled;
    }

    @Override
    public boolean isSupportSSOLogin(Activity context) {
        boolean isSupport = false;
        // SSO needs the Weibo app installed and its package versionCode at or above 3. A missing
        // package is logged and reported as unsupported.
        if (isInstalled(context) == true) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pkgInfo = pm.getPackageInfo("com.sina.weibo", 0);

                if (pkgInfo.versionCode >= 3) {
                    isSupport = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.i("WeiboLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
        return isSupport;
    }

    @Override
    public void login(Activity activity, String scope, IResponseUIListener callback, boolean auth) {
        Logger.i("WeiboLoginManager", "##login## [login] [call] activity="
                + activity.getLocalClassName() + ",getThirdUser=" + auth);
        mListener = callback;
        // auth becomes the isthird flag sent to the passport server. Passing false as the second
        // argument makes the callback finish WeiboAssistActivity on every outcome.
        mAuthListener = getWeiboListener(auth, false, callback);
        // The SDK's result reaches mAuthListener through the assist activity, not through this
        // method.
        WeiboAssistActivity.startAssist(activity);
    }

    @Override
    public void logout() {
        logoutFromServer();
        if (mIsInstalled) {
            // 微博客户端侧不做登出
        }
    }

    /**
     * logout from server
     */
    private void logoutFromServer() {
        // Runs after destroy, when the context has been cleared.
        if (null == mContext) {
            Logger.i("WeiboLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("WeiboLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId="
                + mClientId);

        PassportHttpRequest logoutRequest = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11, 0, null);

        HashMap<String, String> postParams = new LinkedHashMap<String, String>();
        postParams.put("client_id", mClientId);
        postParams.put("instance_id", mInstanceId);
        postParams.put("sgid", sgid);
        // The signature is taken over client_id, instance_id and sgid before "code" itself is
        // added.
        postParams.put("code", CommonUtil.getParamsMD5(postParams, mClientSecret));
        logoutRequest.setParams(postParams);
        // The request has no listener, and local session data is cleared right after execute
        // without waiting for any reply.
        logoutRequest.execute();
        UserSessionManager.getInstance(mContext).clearSession();
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
    }

    /**
     * 静态方法，方便Activity onActivityResult 时直接调用微博的回调
     * 
     * @return 获得微博回调接口，如果当前没有会自动生成一个
     */
    public static WeiboAuthListener staticGetWeiboListener() {
        // Prefers the listener set by login. Otherwise it uses a default listener that forwards
        // results through WeiboAssistActivity.postResult, and it returns null when no manager
        // exists.
        if (null != mAuthListener) {
            return mAuthListener;
        } else if (null != mInstance) {
            return mInstance.getDefaultWeiboListener();
        }
        return null;
    }

    /**
     * 调用搜狗通行证，获取用户资料
     */
    private void loginSogouPassport(String openid, String token, String expires,
            boolean gainUserInfo, final IResponseUIListener callback) {

        Logger.i("WeiboLoginManager", "[loginSogouPassport] openId=" + openid);
        // The reply handler saves the session, caches sgid when present and the whole reply as
        // user info, and only then calls back success.
        PassportHttpRequest postPassportReq = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_AUTH_WEIBO,
                11, 0, new IResponseUIListener() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.i("WeiboLoginManager",
                                "[loginSogouPassport.onFail] [login sg passport] errCode="
                                        + errCode + ",errMsg=" + errMsg);
                        callback.onFail(errCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.i("WeiboLoginManager",
                                "[loginSogouPassport.onSuccess] [login sg passport] result="
                                        + result.toString());
                        try {
                            UserSessionManager.getInstance(mContext).saveSession(result, false);
                            if (result.has("sgid")) {
                                PreferenceUtil.setSgid(mContext, result.getString("sgid"));
                            }
                            String userInfo = result.toString();
                            PreferenceUtil.setUserinfo(mContext, userInfo);
                            callback.onSuccess(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON failure is passed to SogouPlus.onException and then reported
                            // to the caller as code -8 with the exception text.
                            SogouPlus.onException(e);
                            callback.onFail(-8, e.toString());
                        }
                    }
                });
        HashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String instanceId = mInstanceId;
        postParams.put("access_token", token);
        postParams.put("client_id", mClientId);
        postParams.put("expires_in", expires);
        postParams.put("instance_id", instanceId);
        // gainUserInfo is sent as "1" or "0".
        postParams.put("isthird", gainUserInfo ? "1" : "0");
        postParams.put("openid", openid);
        // Sent only after an authorization has supplied a non-empty refresh token, and then
        // included in the signature.
        if (!TextUtils.isEmpty(mRefreshToken)) {
            postParams.put("refresh_token", mRefreshToken);
        }
        // third_appid is added after the signature, so it is not covered by "code".
        postParams.put("code", CommonUtil.getParamsMD5(postParams, mClientSecret));
        postParams.put("third_appid", mMobileAppId);
        postPassportReq.setParams(postParams);
        postPassportReq.execute();
    }

    /**
     * 获取默认的微博回调类
     */
    public WeiboAuthListener getDefaultWeiboListener() {
        // Passing true keeps WeiboAssistActivity open, and success or failure is posted back to it
        // as a result.
        return getWeiboListener(false, true, getDefaultListener());
    }

    /**
     * 返回默认的回调
     */
    public static IResponseUIListener getDefaultListener() {
        // On success the JSON is sent as text with ERR_CODE_OK; on failure the code and detail
        // pass through unchanged.
        return new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject userInfo) {
                WeiboAssistActivity.postResult(PassportConstant.ERR_CODE_OK, userInfo.toString());
            }

            @Override
            public void onFail(int errorCode, String detail) {
                WeiboAssistActivity.postResult(errorCode, detail);
            }
        };
    }

    /**
     * 根据parameter得到微博回调
     * 
     * @param gainUserInfo 登录搜狗通行证时的isthird参数
     * @param invokeMainActivity 为false时，回调结束后关闭WeiboAssistActivity
     * @param externCallback 结果回调
     */
    public WeiboAuthListener getWeiboListener(boolean gainUserInfo, boolean invokeMainActivity,
            IResponseUIListener externCallback) {
        return new WeiboAuthCallback(gainUserInfo, invokeMainActivity, externCallback);
    }

    /**
     * Inner class, so it writes the manager's mAccessToken and mRefreshToken and calls
     * loginSogouPassport on that same manager.
     */
    public class WeiboAuthCallback implements WeiboAuthListener {
        boolean isThirdParty;

        private IResponseUIListener mCallback;

        /**
         * Despite its name, WeiboAssistActivity is finished only when this flag is false.
         */
        private boolean closeAssistOnFinish;

        WeiboAuthCallback(boolean isThirdParty, boolean closeAssistOnFinish,
                IResponseUIListener mCallback) {
            this.isThirdParty = isThirdParty;
            this.closeAssistOnFinish = closeAssistOnFinish;
            this.mCallback = mCallback;
        }

        @Override
        public void onCancel() {
            if (!closeAssistOnFinish) {
                WeiboAssistActivity.finishAssist();
            }
            Logger.i("WeiboLoginManager", "[AuthListener.onCancel] [login weibo callback]");
            mCallback.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.i("WeiboLoginManager", "[AuthListener.onComplete] [login weibo complete]");
            if (!closeAssistOnFinish) {
                WeiboAssistActivity.finishAssist();
            }
            // Parsed from the SDK bundle and kept on the manager, replacing any earlier token.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            if (mAccessToken.isSessionValid()) {
                String accessToken = mAccessToken.getToken();
                String openID = mAccessToken.getUid();
                // The value of getExpiresTime, not a raw expires_in from the bundle, is what gets
                // sent as expires_in.
                long expiresIn = mAccessToken.getExpiresTime();
                mRefreshToken = mAccessToken.getRefreshToken();
                // The open id is cached before the passport call, so it stays set even if that
                // call fails.
                PreferenceUtil.setThirdPartOpenId(mContext, openID);
                loginSogouPassport(openID, accessToken, expiresIn + "", isThirdParty, mCallback);
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Logger.i("WeiboLoginManager", "[AuthListener.onComplete] [sign error] msg="
                        + message);
                if (mCallback != null) {
                    mCallback.onFail(PassportConstant.ERR_CODE_SIGN_ERROR, message);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Logger.e("WeiboLoginManager", "[AuthListener.onWeiboException] [login weibo] exception="
                    + e.getMessage());
            if (!closeAssistOnFinish) {
                WeiboAssistActivity.finishAssist();
            }
            mCallback.onFail(PassportConstant.ERR_CODE_AUTH_EXCEPTION, e.getMessage());
        }

    }

    public static void onActivityResultData(int resultCode, Intent data, IResponseUIListener listener) {

        // A null parsed result produces no callback at all.
        String result = WeiboAssistActivity.parseResult(resultCode, data);
        if (result != null) {
            // With ERR_CODE_OK the text must parse as a JSON object, or the listener gets
            // RESULT_FORMAT. Any other resultCode is passed on as the error code, with the text as
            // the message.
            if (resultCode == PassportConstant.ERR_CODE_OK) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (Exception e) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "登录失败");
                    return;
                }
                listener.onSuccess(obj);
            } else {
                listener.onFail(resultCode, result);
            }
        }
    }

    /**
     * Writes nothing when no instance exists. The client secret is stored in the bundle along with
     * the other settings.
     */
    public static void saveInstanceState(Bundle outState) {
        if (mInstance != null) {
            outState.putString("mobileAppId", mInstance.mMobileAppId);
            outState.putString("redirectUrl", mInstance.mRedirectUrl);
            outState.putString("clientId", mInstance.mClientId);
            outState.putString("clientSecret", mInstance.mClientSecret);
            outState.putBoolean("isInstalled", mInstance.mIsInstalled);
        }
    }

    public static ILoginManager getInstance(Context context, Bundle savedInstanceState) {
        String mobileAppId = savedInstanceState.getString("mobileAppId");
        String redirectUrl = savedInstanceState.getString("redirectUrl");
        String clientId = savedInstanceState.getString("clientId");
        String clientSecret = savedInstanceState.getString("clientSecret");
        boolean isInstalled = savedInstanceState.getBoolean("isInstalled");
        // All four strings must be non-empty; otherwise null is returned. A missing isInstalled
        // key reads as false. If a manager already exists, it is returned and the bundle values
        // are ignored.
        if (!TextUtils.isEmpty(mobileAppId) && !TextUtils.isEmpty(redirectUrl)
                && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            return createInstance(context, mobileAppId, redirectUrl, clientId, clientSecret,
                    isInstalled);
        }

        return null;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WEIBO;
    }
}
