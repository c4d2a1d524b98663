/*
 * Runs a full-screen login screen with four login buttons, each of which records a login type in a
 * field and then asks for the "modify system settings" grant on API 23 and later before starting
 * the matching platform login through SocialLoginLauncher. If the grant is missing, the system
 * settings screen opens with request code 128, and onActivityResult either resumes the chosen
 * login or resets it to none. The shared loginCallback shows a toast when login fails, or posts
 * login events and finishes when it succeeds, and posts a LoginResultEvent either way. Every
 * activity result is also handed to the passport singleton.
 */
package com.evrovan.toptennews.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.event.LoginResultEvent;
import com.evrovan.toptennews.event.LoginStateEvent;
import com.evrovan.toptennews.event.LoginSuccessEvent;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.stats.PbiReporter;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends DetailActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();


    private enum LoginType {
        login_none,
        login_qq,
        login_webchat,
        login_weibo,
        Login_phone,
    }

    /**
     * Each button handler sets this before startLoginByType reads it; login_none makes
     * startLoginByType launch nothing, which is how a refused settings grant ends the flow.
     */
    private LoginType loginType = LoginType.login_none;


    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Runs after init so the skin tags are applied across the whole inflated view tree,
        // starting from the window's root view.
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressedCustom() {
        super.onBackPressedCustom();
    }

    /**
     * Called only from the success branch of loginCallback, and before finish(), so subscribers
     * see the new login state while this screen closes.
     */
    private void postLoginEvents() {
        EventBus.getDefault().post(new LoginSuccessEvent());
        EventBus.getDefault().post(new LoginStateEvent());
    }


    /**
     * Maps loginType to a platform and a stats action, which are always set together, so a ping is
     * sent only when a login was actually launched; for login_none the default branch leaves
     * action null and nothing happens.
     */
    private void startLoginByType() {

        PbiReporter.LoginAction action = null;

        switch (loginType) {
            case login_qq:
                action = PbiReporter.LoginAction.ClickLoginQQ;
                SocialLoginLauncher.loginThenRun(LoginPlatform.QQ, LoginActivity.this, 0, loginCallback);
                break;
            case login_weibo:
                action = PbiReporter.LoginAction.ClickLoginWeibo;
                SocialLoginLauncher.loginThenRun(LoginPlatform.Weibo, LoginActivity.this, 0, loginCallback);
                break;
            case login_webchat:
                action = PbiReporter.LoginAction.ClickLoginWeixin;
                SocialLoginLauncher.loginThenRun(LoginPlatform.WeChat, LoginActivity.this, 0, loginCallback);
                break;
            case Login_phone:
                action = PbiReporter.LoginAction.ClickLoginPhone;
                SocialLoginLauncher.loginThenRun(LoginPlatform.Sogou, LoginActivity.this, 0, loginCallback);
                break;
            default:
                break;
        }

        if (action != null) {
            PbiReporter.pingLogAction(action, "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish() so that the slide
                // animation applies to this exit.
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        findViewById(R.id.qq_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = LoginType.login_qq;
                // The login starts right away only if the grant is already held; otherwise it
                // resumes in onActivityResult once the settings screen returns.
                if (checkWriteSettingsPermission()) startLoginByType();
            }
        });

        findViewById(R.id.weibo_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = LoginType.login_weibo;
                if (checkWriteSettingsPermission()) startLoginByType();
            }
        });

        findViewById(R.id.wx_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = LoginType.login_webchat;
                if (checkWriteSettingsPermission()) startLoginByType();
            }
        });


        findViewById(R.id.phone_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = LoginType.Login_phone;
                if (checkWriteSettingsPermission()) startLoginByType();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

    }

    /**
     * Returns true below API 23, where writing system settings needs no runtime grant, or when the
     * grant is already held. Otherwise it opens the per-app write-settings screen for this package
     * with request code 128 and returns false, so the caller defers the login.
     */
    private boolean checkWriteSettingsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 128);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Used by all four platforms. A null user means failure: a cancel code (ERR_CODE_LOGIN_CANCEL)
     * shows nothing, and any other error shows a toast with the message, or a fixed unknown-error
     * text when the message is empty. A non-null user sets enabled to true, posts the login events
     * and finishes the activity.
     */
    final CommentLoginHelper.LoginCallback loginCallback = new CommentLoginHelper.LoginCallback() {

        @Override
        public void onPassportResult(PassportUser user, String message, int errCode) {
            LoginResultEvent resultEvent = new LoginResultEvent();
            if (user == null) {
                if (errCode != PassportConstant.ERR_CODE_LOGIN_CANCEL) {
                    String description;
                    if (!TextUtils.isEmpty(message))
                        description = "登录失败：" + message;
                    else
                        description = "登录失败：未知错误";
                    ToastCustom.makeText(LoginActivity.this, description, 0).show();
                }
            } else {
                resultEvent.enabled = true;
                postLoginEvents();
                finish();
            }
            // This still runs after finish() in the success case, because finish only schedules
            // the activity's destruction, so listeners always get exactly one result event per
            // callback.
            EventBus.getDefault().post(resultEvent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded here, whatever its request code, including the 128 settings
        // request.
        SogouPassport.getInstance().onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, loginType is reset to login_none if the grant is
        // still missing, which turns startLoginByType into a no-op. Otherwise the login picked
        // before leaving, for example login_qq, starts now.
        if (requestCode == 128 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                loginType = LoginType.login_none;
            }
            startLoginByType();
        }
    }
}
