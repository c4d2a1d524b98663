/*
 * Reads and writes fields of one JSON object kept as a string under a single AppConfig key, the
 * one the SMS login screen fills with the server's login response. Each getter parses the stored
 * string again and returns one named field. putUserData reads, changes and writes the whole object
 * back. clearUserData stores an empty string, which isEmpty then reports as empty.
 */
package com.evrovan.toptennews.login;

import android.text.TextUtils;

import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.AppConfig.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理器
 */
        public class UserDataManager {
            /**
             * Returns null when nothing is stored. Returns "" when the stored text does not parse,
             * which includes the empty string left by clearUserData. Otherwise returns
             * optString(key), which is "" for a missing key.
             */
            public static String getUserData(String key) {
                String ret = null;
                String content = AppConfig.getInstance().getString(ConfigKey.Conf_YK_User_Data);
                JSONObject jsonObject = null;
                if(content != null) {
                    try {
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret = jsonObject != null ? jsonObject.optString(key) : "";
                }
                return ret;
            }

            /**
             * True for both a missing value and the empty string written by clearUserData.
             */
            public static boolean isEmpty() {
                return TextUtils.isEmpty(AppConfig.getInstance().getString(ConfigKey.Conf_YK_User_Data)) ;
            }

            /**
             * Writes an empty string rather than removing the key, so getUserData afterwards hits
             * the parse failure path and returns "".
             */
            public static void clearUserData(){
                AppConfig.getInstance().setString(ConfigKey.Conf_YK_User_Data, "");
            }

            public static String getUserName() {
                return getUserData("username");
            }

            public static String getGold() {
                return getUserData("gold");
            }

            public static String getMoney() {
                return getUserData("money");
            }

            public static String getUserImage() {
                return getUserData("user_img");
            }

            public static String getUserId() {
                return getUserData("userid");
            }

            public static String getPhoneNumber() {
                return getUserData("tel");
            }

            public static String getWxId(){
                return getUserData("wx_id");
            }

            public static String getRedBag() {
                return getUserData("red_bag");
            }

            public static String getInviteCode() {
                return getUserData("invite_code");
            }

            /**
             * Changes a field only in an object that already parses: with nothing stored, or after
             * clearUserData, the parse fails or is skipped and nothing is written.
             */
            public static void putUserData(String key, String value) {
                String content = AppConfig.getInstance().getString(ConfigKey.Conf_YK_User_Data);
                JSONObject jsonObject = null;
                if(content != null) {
                    try {
                        jsonObject = new JSONObject(content);
                        if(jsonObject !=null){
                            // The value is stored as a string and overwrites any earlier value for
                            // the key.
                            jsonObject.put(key,value);
                            AppConfig.getInstance().setString(ConfigKey.Conf_YK_User_Data, jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
