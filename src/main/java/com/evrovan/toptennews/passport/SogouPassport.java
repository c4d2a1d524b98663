package com.evrovan.toptennews.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's login layer over the passport SDK: signs the user in with a platform, keeps the
 * signed-in passport user (also across restarts), checks a kept session again on start and signs
 * out.
 */
public class SogouPassport {
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String PREFS_NAME = "sogou_passport";
    private static final String KEY_USER = "user";

    private static SogouPassport instance;

    private final Context context;
    private PassportUser user;
    /** True from the start of an interactive login until its result arrives. */
    private volatile boolean loggingIn;
    /** Listener of the login in progress; QQ and Weibo answer through onActivityResult. */
    private IResponseUIListener pendingListener;

    public static synchronized SogouPassport getInstance() {
        if (instance == null) {
            instance = new SogouPassport(SeNewsApplication.getAppContext());
        }
        return instance;
    }

    private SogouPassport(Context context) {
        this.context = context.getApplicationContext();
        this.user = readUser();
    }

    /** The signed-in passport user, or null. */
    public PassportUser getUserInfo() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /** True while an interactive login is running, so no second one is started. */
    public boolean isLoginBlocked() {
        return loggingIn;
    }

    /** Makes the user the signed-in one and keeps it; null signs nobody in. */
    public void setUserInfo(PassportUser passportUser) {
        user = passportUser;
        writeUser(passportUser);
    }

    /**
     * Builds the user from the passport's login or user-info reply (sgid, userid, uniqname,
     * large/mid/tiny avatars, mobile). openId is the third-party platform's id of the user (null
     * for a passport account login). With save, the user also becomes the signed-in one.
     */
    public PassportUser parseUserInfo(LoginPlatform platform, JSONObject info, boolean save, String openId) {
        if (info == null) {
            return null;
        }
        PassportUser parsed = new PassportUser(platform, info.optString("userid"), info.optString("sgid"),
                info.optString("uniqname"), info.optString("large_avatar"), info.optString("mid_avatar"),
                info.optString("tiny_avatar"), openId == null ? "" : openId,
                !TextUtils.isEmpty(info.optString("mobile")));
        if (save) {
            setUserInfo(parsed);
        }
        return parsed;
    }

    /**
     * Signs in with the platform through the passport SDK's login screen or the platform's app.
     * The callback gets the new signed-in user, or the SDK's error code and message.
     */
    public void login2(final LoginPlatform platform, Activity activity, final LoginCallback callback) {
        loggingIn = true;
        final ILoginManager manager;
        try {
            manager = createLoginManager(platform);
        } catch (RuntimeException e) {
            loggingIn = false;
            callback.onLoginResult(false, null, PassportConstant.ERR_CODE_LOGIN_PARAM, e.getMessage());
            return;
        }
        pendingListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                loggingIn = false;
                pendingListener = null;
                String openId = platform == LoginPlatform.Sogou ? null : manager.getThirdPartOpenId();
                PassportUser signedIn = parseUserInfo(platform, result, true, openId);
                AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_Last_Login_Platform, platform.ordinal());
                callback.onLoginResult(true, signedIn, 0, null);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loggingIn = false;
                pendingListener = null;
                callback.onLoginResult(false, null, errCode, errMsg);
            }
        };
        manager.login(activity, null, pendingListener, false);
    }

    /**
     * Checks the kept session with the passport again. On success the user is refreshed from the
     * reply; a user that is not signed in, or a session the passport refuses, fails.
     */
    public void autoLogin(Activity activity, final LoginCallback callback) {
        final PassportUser kept = user;
        if (kept == null) {
            callback.onLoginResult(false, null, PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "未登录");
            return;
        }
        IResponseUIListener listener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                PassportUser refreshed = kept;
                if (result != null && !TextUtils.isEmpty(result.optString("userid"))) {
                    if (TextUtils.isEmpty(result.optString("sgid"))) {
                        try {
                            result.put("sgid", kept.getSgid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    refreshed = parseUserInfo(kept.getPlatform(), result, false, kept.getUid());
                    refreshed.phoneBound = kept.isPhoneBound() || refreshed.isPhoneBound();
                }
                setUserInfo(refreshed);
                callback.onLoginResult(true, refreshed, 0, null);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.onLoginResult(false, null, errCode, errMsg);
            }
        };
        if (kept.getPlatform() == LoginPlatform.Sogou) {
            PassportLoginManager.getInstance(context, CLIENT_ID, CLIENT_SECRET).requestUserInfo(listener);
        } else {
            createLoginManager(kept.getPlatform()).verifySgid(kept.getSgid(), listener);
        }
    }

    /**
     * Ends the passport session and forgets the signed-in user, and with it the app account
     * that passport user was logged into (UserDataManager).
     */
    public void logout() {
        PassportUser current = user;
        setUserInfo(null);
        UserDataManager.clearUserData();
        if (current == null || current.getPlatform() == LoginPlatform.Sogou) {
            PassportLoginManager.getInstance(context, CLIENT_ID, CLIENT_SECRET).logout();
        } else {
            createLoginManager(current.getPlatform()).logout();
        }
    }

    /** Passes the answer of a platform's login screen (QQ, Weibo) to the login in progress. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener != null) {
            LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, pendingListener);
        }
    }

    /** Keeps a change made to the signed-in user. */
    void onUserChanged(PassportUser changed) {
        if (changed == user) {
            writeUser(changed);
        }
    }

    private ILoginManager createLoginManager(LoginPlatform platform) {
        UserEntity entity = new UserEntity();
        entity.setClientId(CLIENT_ID);
        entity.setClientSecret(CLIENT_SECRET);
        entity.setQqMobileAppId(QQ_APP_ID);
        entity.setWeiboMobileAppId(WEIBO_APP_ID);
        entity.setWeiboRedirectUrl(WEIBO_REDIRECT_URL);
        entity.setWeChatMobileAppId(WECHAT_APP_ID);
        return LoginManagerFactory.getInstance(context).createLoginManager(context, entity, platform.providerType);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void writeUser(PassportUser u) {
        if (u == null) {
            prefs().edit().remove(KEY_USER).apply();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("platform", u.getPlatform().name());
            json.put("userid", u.getUserId());
            json.put("sgid", u.getSgid());
            json.put("uniqname", u.getUniqueName());
            json.put("large_avatar", u.getAvatarUrl());
            json.put("mid_avatar", u.getMidAvatar());
            json.put("tiny_avatar", u.getTinyAvatar());
            json.put("uid", u.getUid());
            json.put("phone_bound", u.isPhoneBound());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs().edit().putString(KEY_USER, json.toString()).apply();
    }

    private PassportUser readUser() {
        String text = prefs().getString(KEY_USER, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new PassportUser(LoginPlatform.valueOf(json.getString("platform")), json.optString("userid"),
                    json.optString("sgid"), json.optString("uniqname"), json.optString("large_avatar"),
                    json.optString("mid_avatar"), json.optString("tiny_avatar"), json.optString("uid"),
                    json.optBoolean("phone_bound"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
