/*
 * Runs a Facebook login as its own activity and reports the result through a static
 * IResponseUIListener2, which must be set before start. onCreate builds the CallbackManager and a
 * ProfileTracker, then doLogin registers the login callback and asks for public_profile.
 * onActivityResult must pass results to the CallbackManager, or that callback never fires. Success
 * is reported only when both the LoginResult and a current Profile exist. Whichever of onSuccess
 * or the tracker sees the second of them sends the JSON from buildLoginJson. onDestroy clears the
 * static listener, so it has to be set again before each start.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evrovan.passportsdk.IResponseUIListener2;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAssistActivity extends Activity {

  /**
   * Static so a caller can set it before start creates the activity. onDestroy sets it back to
   * null.
   */
  private static IResponseUIListener2 loginCallback;
  private CallbackManager callbackManager;
  private ProfileTracker profileTracker;
  /**
   * Kept when onSuccess arrives before the Profile has loaded, so the tracker can build the result
   * later.
   */
  private LoginResult loginResult;

  /**
   * 启动Facebook登录页，登录结果回调由callback返回
   *
   * @param activity
   */
  public static void start(final Activity activity) {
    // The listener does not travel with the Intent; it comes from setLoginCallback, which has to
    // be called first.
    Intent intent = new Intent(activity, FacebookAssistActivity.class);
    activity.startActivity(intent);
  }

  public static void setLoginCallback(IResponseUIListener2 callback) {
    loginCallback = callback;
  }

  /**
   * 用Facebook登录
   */
  private void doLogin() {
    Logger.i("FacebookAssistActivity", "[doLogin]");

    // Failures use -10 for a null result, -11 for an SDK error and -12 for a cancel. Every outcome
    // except a success without a Profile finishes the activity at once.
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(final LoginResult result) {
        Logger.i("FacebookAssistActivity", "[facebook onSuccess] result=" + result);
        if (result != null) {
          loginResult = result;
          // 没有Profile时等待ProfileTracker回调
          if (Profile.getCurrentProfile() != null) {
            JSONObject json = buildLoginJson(result, Profile.getCurrentProfile());
            Logger.i("FacebookAssistActivity", "[setResult] json=" + json);
            if (loginCallback != null) {
              loginCallback.onSuccess(json);
            }
            finish();
          }
        } else {
          if (loginCallback != null) {
            loginCallback.onFail(-10, "result is null");
          }
          finish();
        }
      }

      @Override
      public void onError(FacebookException error) {
        Logger.i("FacebookAssistActivity", "[facebook onError]");
        if (loginCallback != null) {
          loginCallback.onFail(-11, error.toString());
        }

        finish();
      }

      @Override
      public void onCancel() {
        Logger.i("FacebookAssistActivity", "[facebook onCancel]");
        if (loginCallback != null) {
          loginCallback.onFail(-12, "user cancel");
        }

        finish();
      }
    });

    // NATIVE_AND_WEB：同时使用快速登录与网页登录两种登录模式
    LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_AND_WEB);
    // Only public_profile is requested; it supplies the name and id that buildLoginJson reads from
    // the Profile.
    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
  }

  /**
   * 创建返回的json字符串
   *
   * @param result  facebook登录的结果
   * @param profile control profile for facebook
   * @return facebook bind’s access info.
   */
  private JSONObject buildLoginJson(LoginResult result, Profile profile) {
    // expires_in holds the absolute expiry time in epoch milliseconds from Date.getTime, not a
    // duration. As a side effect, the user id is saved as the third-party open id in preferences.
    // A JSONException gives null, and the callers still pass that null to onSuccess.
    AccessToken token = result.getAccessToken();
    Logger.i("FacebookAssistActivity", "[setResult] token=" + token.toString());
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put("access_token", token.getToken());
      json.put("expires_in", token.getExpires().getTime());
      json.put("openid", token.getUserId());
      json.put("uniqname", profile.getName());

      Uri.Builder builder = new Uri.Builder().scheme("https")
          .authority("graph.facebook.com").path(String.format("%s/picture", profile.getId()));
      // The type query is added as plain text after the built URI, so profile id 123 gives the
      // path /123/picture followed by ?type=large, normal or small.
      String url = builder.toString() + "?type=";
      json.put("large_avatar", url + "large");
      json.put("mid_avatar", url + "normal");
      json.put("tiny_avatar", url + "small");

      PreferenceUtil.setThirdPartOpenId(this, token.getUserId());
    } catch (JSONException e) {
      e.printStackTrace();
      json = null;
    }

    return json;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.i("FacebookAssistActivity", "[onActivityResult] callbackManager="
        + (callbackManager == null ? "null" : "not null"));
    if (callbackManager != null) {
      // Needed for the callback registered in doLogin to run, since the native or web login
      // reports back through this activity's result.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    callbackManager = CallbackManager.Factory.create();

    // Only a fresh start builds the tracker and starts login, so a recreated instance does not
    // open a second login.
    if (savedInstanceState == null) {
      profileTracker = new ProfileTracker() {
        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
          // Profile changes before onSuccess has stored loginResult are ignored. This branch only
          // finishes a success that is waiting for a Profile.
          if (loginResult != null && currentProfile != null) {
            JSONObject json = buildLoginJson(loginResult, currentProfile);
            Logger.i("FacebookAssistActivity", "[setResult] json=" + json);
            if (loginCallback != null) {
              loginCallback.onSuccess(json);
            }
            finish();
          }
        }
      };
      // Tracking starts before doLogin, so a profile loaded during the login is not missed.
      profileTracker.startTracking();

      //第一次授权
      doLogin();
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the caller's listener so a later start cannot report to it. Also unregisters the login
    // callback and stops the tracker.
    loginCallback = null;
    LoginManager.getInstance().unregisterCallback(callbackManager);
    if (profileTracker != null) {
      profileTracker.stopTracking();
    }
  }
}
