/*
 * Registers passport accounts and checks registration input. regist() sends a phone registration
 * request directly, while registOnUI() launches RegistActivity and gets the outcome back through
 * onActivityResultData or dealRegisterResult using the stored listener. sendSmsCode asks the
 * server for a phone verification code. formatCheck returns an int error code, where -1 means the
 * input passed, and getErrorMsg turns that code into a message. Access goes through a synchronized
 * singleton that destroy() resets.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.RegistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistManager {
    private static RegistManager instance;
    /**
     * Set only by registOnUI; dealRegisterResult and isSetUiListener read it.
     */
    private IResponseUIListener listener;
    private Context context;
    private String clientId;
    private String clientSecret;
    private RegistManager(Context c, String clientId, String clientSecret) {
        context = c.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        Logger.i("RegistManager", String.format("[RegistManager] mContext=%s, mClientId=%s, mClientSecret=%s," , context, this.clientId, "***"));
    }

    /**
     * Only the first call's arguments are used; later calls return the same instance until
     * destroy.
     */
    public static synchronized RegistManager getInstance(Context c, String clientId, String clientSecret) {
        if (instance == null)
            instance = new RegistManager(c, clientId, clientSecret);
        return instance;
    }

    private int checkEmail(String email) {
        int error = -1;

        return error;
    }

    private void registFromEmail(String account, String password, String emailCode, IResponseUIListener listener) {

    }

    /**
     * On success it saves the session, the sgid if present and the raw response as user info
     * before notifying the caller. JSON errors become -8, and a null listener is tolerated. The
     * SMS code is sent as the "captcha" parameter, and no signature code is added.
     */
    private void registFromPhone(String account, String password, String smsCode, final IResponseUIListener listener) {
        // A final local copy lets the callback keep a usable context even if destroy sets the
        // field to null while the request is running.
        final Context appContext = context;
        PassportHttpRequest req = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_WAP_REGIST, 11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Logger.i("RegistManager", "[registFromPhone.onSuccess] [register sg passport] result=" + response.toString());
                    UserSessionManager.getInstance(appContext).saveSession(response, true);

                    if (response.has("sgid"))
                        PreferenceUtil.setSgid(appContext, response.getString("sgid"));
                    PreferenceUtil.setUserinfo(appContext, response.toString());
                    if (listener != null)
                        listener.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        Logger.i("RegistManager", "[registFromPhone.onFail] [register sg passport] exception=" + e.getMessage());
                        listener.onFail(-8, "json data error");
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("RegistManager", "[registFromPhone.onFail] [register sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                if (listener != null)
                    listener.onFail(errCode, errMsg);
            }
        });
        req.addParam("client_id", clientId);
        req.addParam("username", account);
        req.addParam("password", password);
        req.addParam("captcha", smsCode);
        req.addParam("v", "0");
        req.execute();
    }

    /**
     * Returns -1 for a password of 6 to 16 characters. For example, "abc12" (5 characters) gives
     * ERROR_PSW_LENGTH, and null gives ERROR_PSW_NULL.
     */
    private int checkPassword(String password) {
        int error = -1;
        if (password == null) {
            error = RegistManager.ERROR_PSW_NULL;
        } else {
            if (password.length() < 6 || password.length() > 16) {
                error = RegistManager.ERROR_PSW_LENGTH;
            }

        }

        return error;
    }

    /**
     * Requires exactly 11 ASCII digits. For example, "12345" gives ERROR_ACC_LENGTH, "1380013800a"
     * gives ERROR_ACC_CONTENT at the 'a', and null gives ERROR_ACC_NULL.
     */
    private int checkPhone(String phone) {
        int error = -1;
        if (phone == null) {
            error = RegistManager.ERROR_ACC_NULL;
        } else {
            if (phone.length() != 11) {
                error = RegistManager.ERROR_ACC_LENGTH;
            } else {
                for (int i = 0; i < phone.length(); i++) {
                    char ch = phone.charAt(i);
                    if (ch < '0' || ch > '9') {
                        error = RegistManager.ERROR_ACC_CONTENT;
                        break;
                    }
                }
            }
        }
        return error;
    }

    /**
     * Only null is rejected, so an empty string returns -1.
     */
    private int checkVerifyCode(String verifyCode) {
        int error = -1;

        if (verifyCode == null) {
            error = RegistManager.ERROR_VERIFYCODE_NULL;
        }

        return error;
    }

    private void sendEmailVerifyCode(String account, final String checkCode, String imageToken, final IResponseUIListener listener) {

    }

    /**
     * The caller's listener gets the raw server response. captcha and token are sent only when
     * they are not empty.
     */
    private void sendPhoneVerifyCode(String account, final String captcha, String imageToken, final IResponseUIListener listener) {
        PassportHttpRequest req = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_GETVERIFYCODE, 11, 0, listener);
        req.addParam("client_id", clientId);
        req.addParam("mobile", account);
        if (!TextUtils.isEmpty(captcha))
            req.addParam("captcha", captcha);
        if (!TextUtils.isEmpty(imageToken)) {
            req.addParam("token", imageToken);
        }
        req.execute();
    }

    public void destroy() {
        Logger.i("RegistManager", "[destroy] [call] mContext=" + context + ", mListener=" + listener);
        context = null;
        // Locks the same class monitor as the static synchronized getInstance, so a reset cannot
        // interleave with creating the instance.
        synchronized (RegistManager.class) {
            instance = null;
        }
    }

    /**
     * Sends the content to the check method for its type and returns that method's code, where -1
     * means the check passed.
     */
    public int formatCheck(RegistManager.FormatCheckType type, String content) {
        int error = -1;
        switch (type) {
            case PHONE:
                error = checkPhone(content);
                break;
            case EMAIL:
                error = checkEmail(content);
                break;
            case VERIFYCODE:
                error = checkVerifyCode(content);
                break;
            case PASSWORD:
                error = checkPassword(content);
                break;
        }
        return error;
    }

    public static final int REQUEST_CODE = 5000;
    /**
     * RESULT_OK needs a non-empty "result" extra that parses as JSON. Every other result code is
     * reported as ERR_CODE_LOGIN_CANCEL, and nothing happens when listener is null.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        Logger.d("RegistManager", "[onActivityResultData] [return register result by onActivityResultData listener]");

        if (listener == null)
            return;

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "result is null");
                return;
            }

            String result = data.getStringExtra("result");
            if (TextUtils.isEmpty(result)) {
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "result is null");
                return;
            }
            try {
                Logger.i("RegistManager", "[onActivityResultData] [register sg passport] result=" + result);
                JSONObject response = new JSONObject(result);
                listener.onSuccess(response);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(-8, "json data error");
            }
        } else {
            listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "user cancel");
        }
    }

    /**
     * Delivers a result to the listener stored by registOnUI. A null response becomes -8.
     */
    public void dealRegisterResult(JSONObject response) {
        if (listener == null) {
            Logger.e("RegistManager", "[dealRegisterResult] [fail, listener is null]");
            return;
        }
        Logger.d("RegistManager", "[dealRegisterResult] [return register result by dealRegisterResult listener]");
        if (response != null)
            listener.onSuccess(response);
        else
            listener.onFail(-8, "json data error");
    }

    /**
     * Codes without a case, including -1, give an empty string. ERROR_ACC_LENGTH and
     * ERROR_ACC_CONTENT share the same message.
     */
    public String getErrorMsg(int errorCode) {
        String result = "";
        switch (errorCode) {
            case RegistManager.ERROR_ACC_NULL:
                result = "帐号为空";
                break;
            case RegistManager.ERROR_ACC_LENGTH:
                result = "帐号不满足11位手机号码";
                break;
            case RegistManager.ERROR_ACC_START:
                result = "个性帐号首字符不为小写字母";
                break;
            case RegistManager.ERROR_ACC_CONTENT:
                result = "帐号不满足11位手机号码";
                break;
            case RegistManager.ERROR_VERIFYCODE_NULL:
                result = "验证码为空";
                break;
            case RegistManager.ERROR_PSW_NULL:
                result = "密码为空";
                break;
            case RegistManager.ERROR_PSW_LENGTH:
                result = "密码位数不满足6--16";
                break;
        }
        return result;
    }
    public boolean isSetUiListener() {
        return (listener != null);
    }

    /**
     * Codes returned by the check methods: 2x for the account, 3x for the password and 40 for the
     * verification code.
     */
    public static final int ERROR_ACC_NULL = 20;
    public static final int ERROR_ACC_LENGTH = 21;
    public static final int ERROR_ACC_START = 22;
    public static final int ERROR_ACC_CONTENT = 23;
    public static final int ERROR_VERIFYCODE_NULL = 40;
    public static final int ERROR_PSW_NULL = 30;
    public static final int ERROR_PSW_LENGTH = 31;

    /**
     * The listener is used only for this call and is not stored.
     */
    public void regist(RegistManager.AccountType type, String account, String password, String smsCode, IResponseUIListener listener) {
        Logger.i("RegistManager", "##regist## [regist] [call] account=" + account + ", smsCode=" + smsCode);
        switch (type) {
            case PHONE:
                registFromPhone(account, password, smsCode, listener);
                break;
            case EMAIL:
                registFromEmail(account, password, smsCode, listener);
                break;
        }
    }

    public void registOnUI(RegistManager.AccountType type, Activity a, IResponseUIListener listener) {
        // With a null activity the call returns without storing the listener or starting anything.
        if (a == null)
            return;
        Logger.i("RegistManager", "##regist## [registOnUI] [call] activity=" + a.getLocalClassName());
        this.listener = listener;
        // The result comes back to the caller's onActivityResult under REQUEST_CODE, to be passed
        // to onActivityResultData.
        RegistActivity.start(a, clientId, clientSecret, REQUEST_CODE);
    }

    public void sendSmsCode(RegistManager.AccountType type, String account, String checkCode, String imageToken, IResponseUIListener listener) {
        Logger.i("RegistManager", "[sendSmsCode] [call] account=" + account +",checkCode=" + checkCode + ",token=" + imageToken);
        switch (type) {
            case PHONE:
                // checkCode is forwarded as the request's captcha parameter.
                sendPhoneVerifyCode(account, checkCode, imageToken, listener);
                break;
            case EMAIL:
                sendEmailVerifyCode(account, checkCode, imageToken, listener);
                break;
        }
    }

    public enum FormatCheckType {
        EMAIL,
        PHONE,
        VERIFYCODE,
        PASSWORD
    }

    public enum AccountType {
        PHONE, EMAIL
    }
}
