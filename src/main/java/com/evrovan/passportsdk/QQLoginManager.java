/*
 * Handles login through QQ. login() stores a listener built by getQQListener in shared static
 * fields and starts QQAssistActivity. When the QQ SDK reports back, loginSogouPassport takes the
 * token fields out of the response and sends them, with every remaining field, to the passport
 * auth endpoint. On success the session, sgid, user info and login type "1" are saved to
 * preferences, which getUserInfo, login and logout read later. The static fields mTencent,
 * mQQListener, mListener and instance are shared by the singleton and the static helpers, and
 * destroy() resets all of them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton made by getInstance. The public static fields let static helpers such as
 * staticGetQQListener reach the SDK handle and the listeners without holding an instance.
 */
public class QQLoginManager extends BaseLoginManager implements
        IOtherSettingManager {
    private static QQLoginManager instance;
    /**
     * Created in the constructor, released and set to null in destroy; most methods check it for
     * null before use.
     */
    public static Tencent mTencent;
    /**
     * Set by login and returned first by staticGetQQListener; cleared by destroy.
     */
    public static IUiListener mQQListener;
    public static IResponseUIListener mListener;
    /**
     * Recorded by login from isSupportSSOLogin. When true, getUserInfo also requires a valid QQ
     * SDK session.
     */
    private boolean isSsoLogin;
    private Context context;
    private String instanceId;
    private String clientId;
    private String clientSecret;
    private String mobileAppId;

    protected QQLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // Keeping the application context instead of the passed one keeps the long-lived singleton
        // from holding on to an Activity.
        this.context = context.getApplicationContext();
        instanceId = MobileUtil.getInstanceId(this.context);
        this.mobileAppId = mobileAppId;
        Logger.i("QQLoginManager", String.format("[QQLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mInstanceId=%s" , this.context, this.clientId, "***", mobileAppId, instanceId));
        // mobileAppId is checked here before it is passed to Tencent.createInstance on the next
        // line.
        ConfigUtils.checkArgs("[QQLoginManager] mobileAppId", mobileAppId);
        mTencent = Tencent.createInstance(mobileAppId, this.context);
    }

    /**
     * Exchanges the QQ openid and token for a passport session. On success it saves the session,
     * sgid, user info and login type; any failure goes to the caller's listener.
     */
    private void loginSogouPassport(final String openId, final String accessToken, String expiresIn, final boolean thirdPartUserInfoEnable, final JSONObject thirdPartUserInfo, final IResponseUIListener listener) {
        Logger.i("QQLoginManager", "[loginSogouPassport] openId=" + openId + ",accessToken=***");
        PassportHttpRequest req = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_QQ,
                11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) { //授权登录成功
                try {
                    Logger.i("QQLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + response.toString());
                    UserSessionManager.getInstance(context).saveSession(response, false);

                    //将授权登录后返回的sgid保持到SharedPreferences中
                    if (response.has("sgid"))
                        PreferenceUtil.setSgid(context, response.getString("sgid"));

                    String content = response.toString();
                    //授权登录返回信息，保存到SharedPreferences文件
                    PreferenceUtil.setUserinfo(context, content);

                    // login() reads login type "1" to log the previous QQ SDK session out before
                    // it starts a new one.
                    PreferenceUtil.setLoginType(context, "1");

                    listener.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    // -8 is the error code this class uses for JSON parse failures, the same as in
                    // getQQListener.
                    listener.onFail(-8, e.toString());
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) { //授权登录失败
                Logger.i("QQLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }
        });
        // The map keeps insertion order. The code below is computed from only the six entries that
        // are put before it.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String iid = instanceId;
        params.put("access_token", accessToken);
        params.put("client_id", clientId);
        params.put("expires_in", expiresIn);
        params.put("instance_id", iid);
        params.put("isthird", thirdPartUserInfoEnable ? "1" : "0");
        params.put("openid", openId);
        // Signed at this point, so third_appid and the extra user-info fields added afterwards are
        // not part of the code input.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        params.put("third_appid", mobileAppId); //三方的appid
        // Adds the QQ response fields that the caller has not removed. For example, a response
        // with "ret" and "nickname" adds both as request parameters, and a key that matches an
        // existing parameter overwrites it.
        Iterator<String> it = thirdPartUserInfo.keys(); //循环多余参数
        while (it != null && it.hasNext()) {
            String key = it.next();
            String value = null;
            try {
                value = thirdPartUserInfo.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                SogouPlus.onException(e);
            }
            // If reading the value failed, the key is still put with a null value.
            params.put(key, value);
        }
        req.setParams(params);
        req.execute(); //执行授权登录操作
    }

    /**
     * Forwards the outcome to QQAssistActivity.finishWithResult. On success the result code is
     * ERR_CODE_OK and the payload is the JSON text; on failure they are the error code and the
     * message.
     */
    public static IResponseUIListener getDefaultListener() {
        IResponseUIListener listener = new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject response) {
                QQAssistActivity.finishWithResult(PassportConstant.ERR_CODE_OK, response.toString());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                QQAssistActivity.finishWithResult(errCode, errMsg);
            }
        };
        return listener;
    }

    /**
     * Rebuilds the singleton from the keys written by saveInstanceState. Returns null if any of
     * the three values is null or empty.
     */
    public static ILoginManager getInstance(Context c, Bundle args) {
        String mobileAppId = args.getString("mobileAppId");
        String clientId = args.getString("clientId");
        String clientSecret = args.getString("clientSecret");
        if (TextUtils.isEmpty(mobileAppId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret))
            return null;
        return getInstance(c, mobileAppId, clientId, clientSecret);
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore their arguments
     * until destroy sets it back to null.
     */
    public static synchronized ILoginManager getInstance(Context c, String mobileAppId, String clientId, String clientSecret) {

        if (instance == null)
            instance = new QQLoginManager(c, mobileAppId, clientId, clientSecret);

        return instance;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.QQ;
    }

    public static final int REQUEST_CODE = 60000;

    /**
     * Reads the payload through QQAssistActivity.getResultData, and calls nothing when that is
     * null. With ERR_CODE_OK the payload is parsed as JSON, and a parse failure is reported as
     * ERR_CODE_QQ_INFO_NULL. With any other code the result code and payload become the error code
     * and message.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        String result = QQAssistActivity.getResultData(resultCode, data);
        if (result != null) {
            if (resultCode == PassportConstant.ERR_CODE_OK) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (Exception e) {
                    listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
                    return;
                }
                listener.onSuccess(response);
            } else {
                listener.onFail(resultCode, result);
            }
        }
    }

    /**
     * Writes the three credentials under the keys that getInstance(Context, Bundle) reads back;
     * writes nothing when there is no instance.
     */
    public static void saveInstanceState(Bundle outState) {
        if (instance != null) {
            outState.putString("mobileAppId", instance.mobileAppId);
            outState.putString("clientId", instance.clientId);
            outState.putString("clientSecret", instance.clientSecret);
        }
    }

    /**
     * Prefers the listener set by login. Otherwise it falls back to the instance's default
     * listener, whose results go through finishWithResult, and returns null when neither exists.
     */
    public static IUiListener staticGetQQListener() {
        if (mQQListener != null) {
            return mQQListener;
        } else if (instance != null) {
            return instance.getDefaultQQListener();
        } else {
            return null;
        }
    }

    @Override
    public void destroy() {
        Logger.i("QQLoginManager", "[destroy] [call] mContext=" + context + ", mTencent=" + mTencent + ", mInstance=" + instance);
        // Resets every static field as well, so the next getInstance builds a new SDK handle.
        context = null;

        if (mTencent != null) {
            mTencent.releaseResource();
            mTencent = null;
        }
        instance = null;
        mQQListener = null;
        mListener = null;
    }

    /**
     * closeAssist is true here because getDefaultListener ends the helper activity itself through
     * finishWithResult.
     */
    public IUiListener getDefaultQQListener() {
        return getQQListener(false, true, getDefaultListener());
    }

    /**
     * Wraps the caller's listener in a QQ SDK callback. When closeAssist is false, each callback
     * first finishes QQAssistActivity and then reports to the listener; a null listener is
     * tolerated.
     */
    public IUiListener getQQListener(final boolean thirdPartUserInfoEnable, final boolean closeAssist, final IResponseUIListener listener) {
        return new IUiListener() {

            @Override
            public void onError(UiError error) {
                if (!closeAssist)
                    QQAssistActivity.finishSelf();

                Logger.e("QQLoginManager", "[getQQListener.onError] errorCode=" + error.errorCode + ", errMsg=" + error.errorMessage);
                if (listener != null) {
                    listener.onFail(error.errorCode, error.errorMessage);
                }
            }

            @Override
            public void onComplete(Object response) {
                if (!closeAssist)
                    QQAssistActivity.finishSelf();

                if (listener == null) {
                    Logger.i("QQLoginManager", "[getQQListener.onComplete] listener is null");
                } else {
                    try {
                        if (response != null) {
                            // The cast assumes the SDK delivers a JSONObject. Any other type
                            // throws ClassCastException, which the generic catch below reports as
                            // -11.
                            JSONObject result = (JSONObject) response;
                            Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info received]");

                            // A copy is made through toString so that removing keys does not
                            // change result. The copy without the three token fields becomes the
                            // extra parameter set.
                            JSONObject thirdPartUserInfo = new JSONObject(result.toString());
                            String openId = null;
                            if (result.has("openid")) {
                                openId = result.getString("openid");
                                PreferenceUtil.setThirdPartOpenId(context, openId);
                                thirdPartUserInfo.remove("openid");
                            }
                            String accessToken = null;
                            if (result.has("access_token")) {
                                accessToken = result.getString("access_token");
                                thirdPartUserInfo.remove("access_token");
                            }
                            String expiresIn = null;
                            if (result.has("expires_in")) {
                                expiresIn = result.getString("expires_in");
                                thirdPartUserInfo.remove("expires_in");
                            }

                            // The SDK session is updated only when all three values are present.
                            // loginSogouPassport is still called even when some of them are null.
                            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(accessToken) && mTencent != null) {
                                mTencent.setAccessToken(accessToken, expiresIn);
                                mTencent.setOpenId(openId);
                            }

                            loginSogouPassport(openId, accessToken, expiresIn, thirdPartUserInfoEnable, thirdPartUserInfo, listener);

                        } else {
                            Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info is null]");
                            listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SogouPlus.onException(e);
                        listener.onFail(-8, e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        SogouPlus.onException(e);
                        listener.onFail(-11, e.toString());
                    }
                }
            }

            @Override
            public void onCancel() {
                if (!closeAssist)
                    QQAssistActivity.finishSelf();

                Logger.i("QQLoginManager", "[getQQListener.onCancel] [login cancel]");
                if (listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
                }
            }
        };
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("QQLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // An invalid session fails the call only after an SSO login. Otherwise the user info
        // cached by loginSogouPassport is returned whatever the QQ session state is.
        if (isSsoLogin && (mTencent == null || !mTencent.isSessionValid())) {
            Logger.i("QQLoginManager", "[getUserInfo] [call] [user not login]");
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "请先登录");
        } else {
            String userInfo = PreferenceUtil.getUserinfo(context);
            Logger.i("QQLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
            if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
                try {
                    JSONObject response = new JSONObject(userInfo);
                    listener.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A cached value that is not valid JSON is reported as ERR_CODE_RESULT_FORMAT
                    // instead of being thrown.
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
                }
            } else {
                listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
            }
        }
    }

    @Override
    public boolean isInstalled(Activity a) {
        boolean installed = false;
        if (mTencent != null) {
            installed = mTencent.isSupportSSOLogin(a);
        }
        Logger.i("QQLoginManager", "[isInstalled] [call] isInstalled=" + installed);
        return installed;
    }

    @Override
    public boolean isSupportSSOLogin(Activity a) {
        boolean support = false;
        if (mTencent != null) {
            support = mTencent.isSupportSSOLogin(a);
        }
        Logger.i("QQLoginManager", "[isSupportSSOLogin] [call] isSupport=" + support);
        return support;
    }

    @Override
    public void login(Activity a, String scope, IResponseUIListener listener, boolean thirdPartUserInfoEnable) {
        Logger.i("QQLoginManager", "##login## [login] [call] activity=" + a.getLocalClassName() + ",name=" + scope + ",getThirdUser=" + thirdPartUserInfoEnable);
        String t = PreferenceUtil.getLoginType(context);
        // Login type "1" means a previous QQ login succeeded, so that SDK session is logged out
        // before a new login starts.
        if ("1".equals(t)) {
            mTencent.logout(a);
        }
        // Both listeners are stored before the helper activity is launched, so staticGetQQListener
        // already returns this one while the activity runs.
        mListener = listener;
        isSsoLogin = isSupportSSOLogin(a);
        mQQListener = getQQListener(thirdPartUserInfoEnable, false, listener);
        QQAssistActivity.startForResult(a);
    }

    @Override
    public void logout() {
        // After destroy the context is null, and the call only logs.
        if (context == null) {
            Logger.i("QQLoginManager", "##logout## [logout] [call] [fail, because context is null]");
        } else {
            // The sgid must be read here, before removeSgid below clears it, because the logout
            // request carries it.
            String sgid = PreferenceUtil.getSgid(context);
            Logger.i("QQLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);
            // 网络请求登出
            PassportHttpRequest req = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT,
                    11, 0, null);
            HashMap<String, String> params = new LinkedHashMap<String, String>();
            String iid = instanceId;
            params.put("client_id", clientId);
            params.put("instance_id", iid);
            params.put("sgid", sgid);
            // The code covers client_id, instance_id and sgid in that order.
            params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
            req.setParams(params);
            // Local session data is cleared before the request runs and does not depend on its
            // outcome.
            UserSessionManager.getInstance(context).clearSession();
            PreferenceUtil.removeThirdPartOpenId(context);
            PreferenceUtil.removeUserinfo(context);
            PreferenceUtil.removeSgid(context);
            // The request has a null listener, so the server's answer is never reported to anyone.
            req.execute();
            mTencent.logout(context);
            // Removing the login type means the next login() does not call the SDK logout again.
            PreferenceUtil.removeLoginType(context);
        }
    }
}
