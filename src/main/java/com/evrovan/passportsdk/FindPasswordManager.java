/*
 * Runs the password-recovery flow for one client id and secret that are kept in a lazily created
 * singleton. The network methods all work the same way: each builds a PassportHttpRequest to an
 * endpoint constant, adds form parameters including client_id, and executes it, and the reply
 * reaches the caller's listener. findPswOnUI works differently: it saves its listener in shared
 * state and opens FindPasswordActivity. doCallBack later reports success to that saved listener.
 * The SMS and email methods are independent of each other, and the code does not enforce any
 * calling order between them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.FindPasswordActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordManager {
    /**
     * Created by the first getInstance call and returned unchanged after that.
     */
    private static FindPasswordManager instance;
    private String clientId;
    private String clientSecret;

    /**
     * Overwritten on every findPswOnUI call and read by doCallBack; it is never cleared.
     */
    private IResponseUIListener listener;

    private FindPasswordManager(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        Logger.i("FindPasswordManager",String.format("[FindPasswordManager] mClientId=%s", this.clientId));
    }

    /**
     * Only the first call's clientId and clientSecret are used. Later calls return the existing
     * instance even if they pass different credentials.
     */
    public static FindPasswordManager getInstance(String clientId, String clientSecret) {
        if (instance == null) {
            instance = new FindPasswordManager(clientId, clientSecret);
        }
        return instance;
    }

    /**
     * Sends an empty JSONObject as the success result to the listener saved by findPswOnUI, and
     * does nothing if none was saved. Because the field is not cleared, each extra call fires the
     * same listener again.
     */
    public void doCallBack() {
        if (listener != null) {
            listener.onSuccess(new JSONObject());
        }
    }

    public void findPswOnUI(Activity activity, IResponseUIListener listener) {
        // The activity is dereferenced here for logging, so a null activity fails before the
        // listener is stored.
        Logger.i("FindPasswordManager","##password## [findPswOnUI] [call]"  + " activity=" + activity.getLocalClassName() );
        // Stored before the activity starts, so a doCallBack call made from that screen can
        // already reach it.
        this.listener = listener;
        FindPasswordActivity.start(activity, clientId, clientSecret);
    }

    public void resetPassWord(final Context context, final String userName, final String sCode,
                                String password, final IResponseUIListener listener) {
        Logger.i("FindPasswordManager","[resetPassWord] "  + "[call]" + " userName=" + userName + ",sCode=" + sCode);

        // Wraps the caller's listener. On success it first records an event labelled with userName
        // and then forwards the response; on failure it forwards the code and message unchanged.
        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_RESET_PASSWORD,
                11, 0, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject responseObj) {
                Map<String, String> label = new HashMap<String, String>();
                label.put("userName", userName);
                SogouPlus.onEvent(context, "sg_passport_password", label);

                // The outer listener is used here and in onFail without a null check, so callers
                // must always pass one.
                listener.onSuccess(responseObj);

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                listener.onFail(errorCode, errorMsg);
            }
        });
        request.addParam("username", userName);
        request.addParam("client_id", clientId);
        request.addParam("scode", sCode);
        request.addParam("password", password);
        request.addParam("v", "0");
        request.execute();

    }



    public void sendEmail(final Context context, String userId,
                             String sCode, String email, final IResponseUIListener listener) {
        Logger.i("FindPasswordManager","##password## " +  "[sendEmail]"  + " [call]" + " userId=" + userId
                + ",sCode=" + sCode + ",email=" + email);

        // Unlike resetPassWord, the caller's listener goes straight to the request and no event is
        // recorded.
        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_SEND_EMAIL,
                11, 0, listener);
        request.addParam("username", userId);
        request.addParam("client_id", clientId);
        request.addParam("v", "0");
        request.addParam("scode", sCode);
        request.addParam("email", email);
        request.execute();
    }

    public void sendSmsCode(final Context context, String phone, String scode, String token,
                               final IResponseUIListener listener) {

        Logger.i("FindPasswordManager","##password## [sendSmsCode] [call] account=" + phone
                + ",checkCode=" + scode + ",token=" + token );

        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_SEND_SMSCODE_FIND_PWD,
                11, 0, listener);
        request.addParam("mobile", phone);
        request.addParam("client_id", clientId);
        // captcha and token are optional. TextUtils.isEmpty is true for both null and "", so
        // either case leaves the parameter out instead of sending it empty. Unlike the other
        // requests, this one sends no v parameter.
        if (!TextUtils.isEmpty(scode)) {
            request.addParam("captcha", scode);
        }

        if (!TextUtils.isEmpty(token)) {
            request.addParam("token", token);
        }
        request.execute();
    }

    public void verifyEmailAccount(final Context mContext, String userId,
                              String sCode, String ticket, final IResponseUIListener listener) {
        Logger.i("FindPasswordManager","[verifyEmailAccount] [call]"  + " account=" + userId + ",checkCode=" + sCode + ",token=" + ticket);
        // sCode is sent as captcha and ticket as token, and both are added even when null or
        // empty.
        PassportHttpRequest request = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_VERIFY_EMAIL_ACCOUNT,
                11, 0, listener);
        request.addParam("username", userId);
        request.addParam("client_id", clientId);
        request.addParam("v", "0");
        request.addParam("captcha", sCode);
        request.addParam("token", ticket);
        request.execute();
    }

    public void verifySmsCode(Context context, String phone, String code,
                                       final IResponseUIListener listener) {
        Logger.i("FindPasswordManager","[verifySmsCode] [call]"  + " account=" + phone + ",smsCode=" + code );
        // Uses the same mobile key as sendSmsCode and sends the user's code as smscode.
        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_CHECK_SMSCODE_FIND_PWD,
                11, 0, listener);
        request.addParam("mobile", phone);
        request.addParam("client_id", clientId);
        request.addParam("smscode", code);
        request.addParam("v", "0");
        request.execute();
    }
}
