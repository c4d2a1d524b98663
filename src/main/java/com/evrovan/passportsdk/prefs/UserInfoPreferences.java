/*
 * Stores a signed-in user's fields in the package-prefixed "pp_userinfo" file through a
 * synchronized singleton that caches one SharedPreferences and one Editor. Every write encodes the
 * value with EncryptTool.encrypt and commits at once; every read decodes with EncryptTool.decrypt.
 * The numeric readers also parse the decoded text and fall back to 0. clearPrefs wipes the whole
 * file. All instance methods are synchronized on the singleton, so a read never interleaves with a
 * write made through this class.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.passportsdk.codec.EncryptTool;

import java.util.Map;
import java.util.Set;

/**
 * 封装用户信息
 */
public class UserInfoPreferences {

    /**
     * 用户信息 存储文件名
     */
    public static final String FILE_NAME = "pp_userinfo";
    /**
     * Keys inside the package-prefixed "pp_userinfo" file. Every value under these keys is stored
     * as the output of EncryptTool.encrypt, so read it back through EncryptTool.decrypt.
     */
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_SSO = "sso_enable";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_UNIQNAME = "uniqname";
    public static final String PARAM_AVATAURL = "avataurl";
    public static final String PARAM_ACCOUNTTYPE = "accouttype";
    public static final String PARAM_SGID = "sgid";
    public static final String PARAM_INFOTIME = "infotime";

    /**
     * Created on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static UserInfoPreferences instance;
    private Context appContext;
    private SharedPreferences preferences;
    /**
     * One Editor is reused for every write; each write commits before returning, and synchronized
     * methods keep two writes from mixing their puts into one commit.
     */
    private SharedPreferences.Editor editor;

    private UserInfoPreferences(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(appContext.getPackageName() + "." + FILE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static synchronized UserInfoPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoPreferences(context);
        }
        return instance;
    }

    /**
     * 清空所有用户信息
     */
    public synchronized void clearPrefs() {
        // Removes every key in the file, not only those listed above; this includes anything
        // writeMap stored under a caller's own key.
        SharedPrefsUtil.clearEditor(editor);
    }

    /**
     * 读取账户类型
     */
    public synchronized String readAccountType() {
        // A missing key yields "", which is then handed to EncryptTool.decrypt like any stored value.
        String text = SharedPrefsUtil.getPrefString(preferences, PARAM_ACCOUNTTYPE, "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 读取avata头像
     */
    public synchronized String readAvataUrl() {
        String text = SharedPrefsUtil.getPrefString(preferences, PARAM_AVATAURL, "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 读取性别
     */
    public synchronized int readGender() {
        // Starts at 0, so a missing, undecodable or non-numeric value returns 0.
        int gender = 0;
        try {
            String text = SharedPrefsUtil.getPrefString(preferences, PARAM_GENDER, "");
            // For example, writeGender(2) stores the encoded "2"; decoding gives "2" and parseInt
            // gives 2. Any exception, including NumberFormatException, is swallowed.
            gender = Integer.parseInt(EncryptTool.decrypt(text));
        } catch (Exception e) {
        }
        return gender;
    }

    /**
     * 读取信息更新时间戳
     */
    public synchronized long readInfoTime() {
        // Same fallback as readGender: any failure while decoding or parsing leaves 0.
        long time = 0;
        try {
            String text = SharedPrefsUtil.getPrefString(preferences, PARAM_INFOTIME, "");
            time = Long.parseLong(EncryptTool.decrypt(text));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 读取sgid
     */
    public synchronized String readSGid() {
        String text = SharedPrefsUtil.getPrefString(preferences, PARAM_SGID, "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 读取唯一用户名
     */
    public synchronized String readUniqName() {
        String text = SharedPrefsUtil.getPrefString(preferences, PARAM_UNIQNAME, "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 读取用户ID
     */
    public synchronized String readUserId() {
        String text = SharedPrefsUtil.getPrefString(preferences, PARAM_USERID, "");
        String plain = EncryptTool.decrypt(text);
        return plain;
    }

    /**
     * 写入账户类型
     */
    public synchronized void writeAccountType(String name) {
        String text = EncryptTool.encrypt(name);
        SharedPrefsUtil.putEditorString(editor, PARAM_ACCOUNTTYPE, text);
    }

    /**
     * 写入avata头像
     */
    public synchronized void writeAvataUrl(String url) {
        String text = EncryptTool.encrypt(url);
        // Writes through a fresh editor from putPrefString, which opens the same package-prefixed
        // file, so readAvataUrl sees the value through the cached preferences.
        SharedPrefsUtil.putPrefString(appContext, FILE_NAME, PARAM_AVATAURL, text);
    }

    /**
     * 写入性别
     */
    public synchronized void writeGender(int gender) {
        // "" + gender turns the int into decimal text; readGender parses it back.
        String text = EncryptTool.encrypt("" + gender);
        SharedPrefsUtil.putEditorString(editor, PARAM_GENDER, text);
    }

    /**
     * 写入信息更新时间戳
     */
    public synchronized void writeInfoTime(long time) {
        String text = EncryptTool.encrypt("" + time);
        SharedPrefsUtil.putEditorString(editor, PARAM_INFOTIME, text);
    }

    /**
     * 写入不定变量
     */
    public synchronized void writeMap(Map<String, Object> valueMap) {
        // Replaces each value in the caller's map with its encoded string, so the map is changed
        // after the call and every value reaching putEditorValues is a String. Putting over an
        // existing key is not a structural change, so replacing while iterating the key set is
        // allowed. A null map or null value throws NullPointerException.
        Set<String> keySet = valueMap.keySet();
        for (String key : keySet) {
            String text = EncryptTool.encrypt(valueMap.get(key).toString());
            valueMap.put(key, text);
        }
        // An empty map reaches here unchanged and nothing is committed.
        SharedPrefsUtil.putEditorValues(editor, valueMap);
    }

    /**
     * 写入sgid
     */
    public synchronized void writeSGid(String sgid) {
        String text = EncryptTool.encrypt(sgid);
        SharedPrefsUtil.putEditorString(editor, PARAM_SGID, text);
    }

    /**
     * 写入唯一用户名
     */
    public synchronized void writeUniqName(String name) {
        String text = EncryptTool.encrypt(name);
        SharedPrefsUtil.putEditorString(editor, PARAM_UNIQNAME, text);
    }

    /**
     * 写入用户ID
     */
    public synchronized void writeUserId(String userid) {
        String text = EncryptTool.encrypt(userid);
        SharedPrefsUtil.putEditorString(editor, PARAM_USERID, text);
    }

}
