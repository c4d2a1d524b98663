// Stand-in for the Facebook Android SDK's LoginManager (the SDK is not available here). A login goes
// out as an activity request to the Facebook sign-in (action LOGIN_ACTION, code REQUEST_CODE); its
// answer comes back through the caller's CallbackManager. An answer with RESULT_OK carries the
// account in the extras "access_token", "user_id", "expires_at" (ms) and "name"; an "error" extra
// or a missing token fails the login, and RESULT_CANCELED cancels it. Nothing else logs in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_AND_WEB;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        loginBehavior = behavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(resultCode, data, callback);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (data == null || data.getStringExtra("error") != null || data.getStringExtra("access_token") == null) {
            String error = data == null ? null : data.getStringExtra("error");
            callback.onError(new FacebookException(error != null ? error : "login answer carries no access token"));
            return true;
        }
        String userId = data.getStringExtra("user_id");
        AccessToken token = new AccessToken(data.getStringExtra("access_token"), userId,
                new Date(data.getLongExtra("expires_at", 0L)));
        AccessToken.setCurrentAccessToken(token);
        // The profile comes with the answer, so it is current before the caller hears of the login.
        if (data.getStringExtra("name") != null) {
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name")));
        }
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
