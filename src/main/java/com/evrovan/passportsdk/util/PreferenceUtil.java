package com.evrovan.passportsdk.util;

import android.content.Context;

import com.evrovan.passportsdk.prefs.SharedPrefsUtil;

/**
 * The passport login state kept in the package-prefixed "pp_passport" file: the session id
 * (sgid), the user info JSON the login answered with, the third-party open id and the login type.
 * A value not stored reads as null.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "pp_passport";
    private static final String KEY_SGID = "sgid";
    private static final String KEY_USERINFO = "userinfo";
    private static final String KEY_OPENID = "third_part_openid";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static String get(Context context, String key) {
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, key, null);
    }

    private static void put(Context context, String key, String value) {
        SharedPrefsUtil.putPrefString(context, FILE_NAME, key, value);
    }

    private static void remove(Context context, String key) {
        if (context != null) {
            context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + "." + FILE_NAME, Context.MODE_PRIVATE)
                    .edit().remove(key).commit();
        }
    }

    public static String getSgid(Context context) {
        return get(context, KEY_SGID);
    }

    public static void setSgid(Context context, String sgid) {
        put(context, KEY_SGID, sgid);
    }

    public static void removeSgid(Context context) {
        remove(context, KEY_SGID);
    }

    public static String getUserinfo(Context context) {
        return get(context, KEY_USERINFO);
    }

    public static void setUserinfo(Context context, String userinfo) {
        put(context, KEY_USERINFO, userinfo);
    }

    public static void removeUserinfo(Context context) {
        remove(context, KEY_USERINFO);
    }

    public static String getThirdPartOpenId(Context context) {
        return get(context, KEY_OPENID);
    }

    public static void setThirdPartOpenId(Context context, String openId) {
        put(context, KEY_OPENID, openId);
    }

    public static void removeThirdPartOpenId(Context context) {
        remove(context, KEY_OPENID);
    }

    public static String getLoginType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    public static void setLoginType(Context context, String type) {
        put(context, KEY_LOGIN_TYPE, type);
    }

    public static void removeLoginType(Context context) {
        remove(context, KEY_LOGIN_TYPE);
    }
}
