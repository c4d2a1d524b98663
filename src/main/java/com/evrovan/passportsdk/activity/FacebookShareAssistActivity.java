/*
 * Shows a Facebook ShareDialog for content passed as a Parcelable extra and reports the outcome
 * through a static IResponseUIListener2 set with setCallback. startShare launches the activity,
 * onCreate reads the extra and opens the dialog, and onActivityResult feeds the CallbackManager so
 * the dialog's callback fires. Success sends an empty JSON object. Cancel, error and missing
 * content fail with -11, -12 and -30. Every outcome finishes the activity, and onDestroy clears
 * the static listener.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.evrovan.passportsdk.IResponseUIListener2;
import com.evrovan.passportsdk.util.Logger;

import org.json.JSONObject;

public class FacebookShareAssistActivity extends Activity {

  private CallbackManager callbackManager;
  /**
   * Static so it can be set before startShare creates the activity. It must be set again for each
   * share because onDestroy clears it.
   */
  private static IResponseUIListener2 callback;

  public static void startShare(final Activity activity, ShareContent shareContent) {
    Logger.i("FacebookShareAssist", "[startShareFacebook]");
    Intent intent = new Intent(activity, FacebookShareAssistActivity.class);
    // ShareContent is Parcelable, so it travels in the Intent. onCreate reads it back under the
    // same "content" key.
    intent.putExtra("content", shareContent);
    activity.startActivity(intent);
  }

  private void showShareDialog(ShareContent shareContent) {
    ShareDialog dialog = new ShareDialog(this);
    dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        Logger.i("FacebookShareAssist", "[FacebookShareAssist][onSuccess] result=" + result);
        if (callback != null) {
          callback.onSuccess(new JSONObject());
        }
        finish();
      }

      @Override
      public void onCancel() {
        Logger.i("FacebookShareAssist", "[FacebookShareAssist][onCancel]");
        if (callback != null) {
          callback.onFail(-11, "share cancel");
        }
        finish();
      }

      @Override
      public void onError(FacebookException error) {
        Logger.i("FacebookShareAssist", "[FacebookShareAssist][onError] error=" + error);
        if (callback != null) {
          callback.onFail(-12, error.toString());
        }
        finish();
      }
    });
    // The dialog's result comes back through onActivityResult, which has to pass it to the same
    // callbackManager registered here.
    dialog.show(shareContent);
  }

  public static void setCallback(IResponseUIListener2 callback) {
    FacebookShareAssistActivity.callback = callback;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.i("FacebookShareAssist", "[onActivityResult] callbackManager="
        + (callbackManager == null ? "null" : "not null"));
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    callbackManager = CallbackManager.Factory.create();

    ShareContent shareContent = getIntent().getParcelableExtra("content");
    if (shareContent != null) {
      showShareDialog(shareContent);
    } else {
      if (callback != null) {
        callback.onFail(-30, "share content is null");
      }
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    callback = null;
  }
}
