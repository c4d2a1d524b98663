/*
 * Holds WeChat app and client credentials and an int type in the "wexin" preferences file, which
 * is not prefixed with the package name. The constructor loads all four values once; getters
 * return these cached fields, and setters update the field and commit. Writes made through another
 * instance are therefore not seen until a new one is built.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装微信相关信息
 */
public class WeixinPrefs {
    private String appId, clientId, clientSecret;
    private int type;
    private SharedPreferences preferences;

    public WeixinPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("wexin", Context.MODE_PRIVATE);
        appId = preferences.getString("appId", null);
        this.clientId = preferences.getString("clientId", null);
        this.clientSecret = preferences.getString("clientSecret", null);
        // Type is -1 when it was never stored, the same value resetType writes.
        this.type = preferences.getInt("type", -1);
    }

    public void resetType() {
        setType(-1);
    }

    public void setType(int type) {
        this.type = type;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("type", type);
        editor.commit();

    }

    public void setAppId(String appId) {
        this.appId = appId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appId", appId);
        editor.commit();
    }

    /**
     * All three credentials go out in one commit.
     */
    public void setCredentials(String appId, String clientId, String clientSecret) {
        this.appId = appId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appId", appId);
        editor.putString("clientId", clientId);
        editor.putString("clientSecret", clientSecret);
        editor.commit();
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public int getType() {
        return type;
    }
}
