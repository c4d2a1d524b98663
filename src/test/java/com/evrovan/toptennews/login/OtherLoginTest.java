package com.evrovan.toptennews.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.activity.WeiboAssistActivity;
import com.evrovan.passportsdk.view.PassportTextViewWithClean;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.profile.ProfileActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs "log in with QQ or Weibo" and "log in with a password" from the settings screen of the
 * launched app: the platform's app answers the sign-in and the passport takes its token, or the
 * passport's own login screen sends the password; the settings screen shows the account.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginTest {
    private final AccountScreens app = new AccountScreens();
    private ProfileActivity settings;

    @Before
    public void launch() throws Exception {
        app.start().profileTab();
        for (String platformApp : new String[]{Tencent.QQ_PACKAGE, SsoHandler.WEIBO_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = platformApp;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        app.main.findViewById(R.id.setting_layout).performClick();
        settings = app.next(app.main, ProfileActivity.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void qqLoginShowsTheQqAccountOnTheSettingsScreen() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.qq_login_btn).performClick();
        QQAssistActivity assist = app.next(login, QQAssistActivity.class);
        Intent toQq = shadowOf(assist).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());

        // QQ's user approves: QQ hands back its token for that user.
        String token = app.passport.platformAccessToken("qq", "QQOPENID1", "小企鹅", "");
        String answer = new JSONObject().put("ret", 0).put("openid", "QQOPENID1")
                .put("access_token", token).put("expires_in", "7776000").toString();
        shadowOf(assist).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));
        assertTrue(AccountScreens.await(login::isFinishing));

        assertEquals("QQOPENID1@qq.passport", SogouPassport.getInstance().getUserInfo().getUserId());
        assertTrue(app.passport.isSignedIn(SogouPassport.getInstance().getUserInfo().getSgid()));
        assertShownOnSettings("小企鹅");
    }

    @Test
    public void weiboLoginShowsTheWeiboAccountOnTheSettingsScreen() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.weibo_login_btn).performClick();
        WeiboAssistActivity assist = app.next(login, WeiboAssistActivity.class);
        Intent toWeibo = shadowOf(assist).getNextStartedActivityForResult().intent;
        assertEquals(SsoHandler.WEIBO_PACKAGE, toWeibo.getPackage());

        String token = app.passport.platformAccessToken("sina", "5001", "微博用户", "");
        Intent answer = new Intent().putExtra("uid", "5001").putExtra("access_token", token)
                .putExtra("expires_in", "7776000");
        shadowOf(assist).receiveResult(toWeibo, Activity.RESULT_OK, answer);
        assertTrue(AccountScreens.await(login::isFinishing));

        assertEquals("5001@sina.passport", SogouPassport.getInstance().getUserInfo().getUserId());
        assertShownOnSettings("微博用户");
    }

    @Test
    public void aTokenQqNeverIssuedIsRefusedAndTheScreenStays() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.qq_login_btn).performClick();
        QQAssistActivity assist = app.next(login, QQAssistActivity.class);
        Intent toQq = shadowOf(assist).getNextStartedActivityForResult().intent;
        String answer = new JSONObject().put("ret", 0).put("openid", "QQOPENID1")
                .put("access_token", "madeup").put("expires_in", "7776000").toString();
        shadowOf(assist).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));

        assertTrue(AccountScreens.await(() -> "登录失败：授权信息无效".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(SogouPassport.getInstance().getUserInfo());
    }

    @Test
    public void passwordLoginShowsThePassportAccountAndAWrongPasswordIsRefused() throws Exception {
        app.passport.addAccount("13800138000", "secret66");
        LoginActivity login = openLogin();
        login.findViewById(R.id.phone_login_btn).performClick();
        com.evrovan.passportsdk.activity.LoginActivity passport =
                app.next(login, com.evrovan.passportsdk.activity.LoginActivity.class);
        ((PassportTextViewWithClean) passport.findViewById(R.id.passport_activity_login_account_et)).setEditString("13800138000");
        ((PassportTextViewWithClean) passport.findViewById(R.id.passport_activity_login_psw_et)).setEditString("wrong666");
        passport.findViewById(R.id.passport_activity_login_login_btn).performClick();
        assertTrue(AccountScreens.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(passport.isFinishing());

        ((PassportTextViewWithClean) passport.findViewById(R.id.passport_activity_login_psw_et)).setEditString("secret66");
        passport.findViewById(R.id.passport_activity_login_login_btn).performClick();
        assertTrue(AccountScreens.await(login::isFinishing));
        assertTrue(passport.isFinishing());
        assertEquals("13800138000@phone", SogouPassport.getInstance().getUserInfo().getUserId());
        assertTrue(app.passport.isSignedIn(SogouPassport.getInstance().getUserInfo().getSgid()));
        assertShownOnSettings("user8000");
    }

    @Test
    public void weibosAnswerToAScreenRestoredAfterARestartEndsTheLoginAsFailed() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.weibo_login_btn).performClick();
        WeiboAssistActivity assist = app.next(login, WeiboAssistActivity.class);
        Intent toWeibo = shadowOf(assist).getNextStartedActivityForResult().intent;

        // While Weibo is on top the process dies; the assist screen comes back from its saved state.
        Bundle saved = new Bundle();
        assist.onSaveInstanceState(saved);
        WeiboLoginManager.mInstance.destroy();
        WeiboAssistActivity restored = Robolectric.buildActivity(WeiboAssistActivity.class, assist.getIntent())
                .setup(saved).get();
        shadowOf(restored).receiveResult(toWeibo, Activity.RESULT_OK, new Intent().putExtra("uid", "5001"));

        assertTrue("the restored assist screen stays open", restored.isFinishing());
        assertEquals(PassportConstant.ERR_CODE_LOGIN_PARAM, shadowOf(restored).getResultCode());
    }

    /** A logged-out settings screen: a tap on its user icon opens the login screen. */
    private LoginActivity openLogin() {
        assertEquals("登录", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        settings.findViewById(R.id.user_icon).performClick();
        return app.next(settings, LoginActivity.class);
    }

    /** The settings screen, opened again from the profile tab, shows the account and logout. */
    private void assertShownOnSettings(String name) {
        settings.finish();
        app.back(app.main);
        app.main.findViewById(R.id.setting_layout).performClick();
        ProfileActivity again = app.next(app.main, ProfileActivity.class);
        assertEquals(name, ((TextView) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.logout_btn).getVisibility());
    }
}
