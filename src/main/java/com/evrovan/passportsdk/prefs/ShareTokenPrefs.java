package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.passportsdk.codec.EncryptTool;

/**
 * 分享信息 存储文件实例
 */
public class ShareTokenPrefs {

    /**
     * One instance per process, backed by the package-prefixed "pp_share" file.
     */
    private static ShareTokenPrefs instance;
    private Context appContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Only the application context is kept.
     */
    private ShareTokenPrefs(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(appContext.getPackageName() + "." + "pp_share", Context.MODE_PRIVATE);
        // A single editor is shared by the synchronized methods below.
        editor = preferences.edit();
    }

    public static synchronized ShareTokenPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ShareTokenPrefs(context);
        }
        return instance;
    }

    /** 获取weibo分享token */
    public synchronized String getWbShareToken() {
        // The stored token is encoded. A missing key yields "", which is still passed through
        // EncryptTool.decrypt.
        String text = SharedPrefsUtil.getPrefString(preferences, "wb_share_token", "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 写入 weibo分享token
     */
    public synchronized void setWbShareToken(String token) {
        String text = EncryptTool.encrypt(token);
        SharedPrefsUtil.putEditorString(editor, "wb_share_token", text);
    }

    public synchronized void clearWbShareToken() {
        // Writes an empty string directly, without passing it through EncryptTool.encrypt, and commits.
        SharedPrefsUtil.putEditorString(editor, "wb_share_token", "");
    }
}
