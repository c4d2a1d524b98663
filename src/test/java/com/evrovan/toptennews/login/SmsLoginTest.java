package com.evrovan.toptennews.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.mine.CheckCodeDialog;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.profile.ProfileActivity;
import com.evrovan.toptennews.stub.NewsServer;
import com.evrovan.toptennews.stub.UserCentre;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Job "log in with an SMS code, and log out", from the profile tab of the launched app. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private static final String PHONE = "13800138000";
    private final AccountScreens app = new AccountScreens();

    @Before
    public void launch() throws Exception {
        app.start().profileTab();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void smsCodeLoginShowsTheAccountAndLogoutClearsIt() {
        assertTrue(AccountScreens.texts(app.main).contains("登录领取新人红包"));
        app.loginBySms(PHONE);

        // yk_login was asked for the passport user, and the account it answered is shown.
        NewsServer.Hit login = lastHit("/usercenter/users/login_v2");
        assertEquals(PHONE + "@phone", login.query.get("ppid"));
        UserCentre.User user = app.servers.news.users.user(UserDataManager.getUserId());
        List<String> shown = AccountScreens.texts(app.main);
        assertTrue(shown.toString(), shown.contains("用户8000"));
        assertTrue(shown.contains("100") && shown.contains("1.0") && shown.contains(user.inviteCode));
        assertFalse(shown.contains("登录领取新人红包"));

        // Logout from the settings screen ends the passport session too.
        String sgid = SogouPassport.getInstance().getUserInfo().getSgid();
        app.main.findViewById(R.id.setting_layout).performClick();
        ProfileActivity settings = app.next(app.main, ProfileActivity.class);
        settings.findViewById(R.id.logout_btn).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        settings.finish();
        app.back(app.main);
        assertTrue(UserDataManager.isEmpty());
        assertTrue(AccountScreens.texts(app.main).contains("登录领取新人红包"));
        assertTrue(AccountScreens.await(() -> !app.passport.isSignedIn(sgid)));
    }

    @Test
    public void aWrongCodeIsRefusedAnEmptyNumberGetsNoCodeAndASecondCodeNeedsTheCaptcha() {
        app.main.findViewById(R.id.login_wrapper).performClick();
        SmsLoginActivity sms = app.next(app.main, SmsLoginActivity.class);
        sms.findViewById(R.id.send_sms_tv).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());

        ((EditText) sms.findViewById(R.id.account_edit)).setText(PHONE);
        sms.findViewById(R.id.send_sms_tv).performClick();
        AccountScreens.await(() -> app.passport.smsCodeFor(PHONE) != null);
        String code = app.passport.smsCodeFor(PHONE);
        ((EditText) sms.findViewById(R.id.sms_edit)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.login_btn).performClick();
        AccountScreens.await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The screen stays for another try; nobody is logged in and yk_login was not asked.
        assertFalse(sms.isFinishing());
        assertTrue(UserDataManager.isEmpty());
        assertEquals(null, lastHit("/usercenter/users/login_v2"));

        // Once the countdown is over a code can be asked again; with one still unused the
        // passport asks for the picture captcha first.
        TextView send = sms.findViewById(R.id.send_sms_tv);
        for (int i = 0; i < 62 && !send.isEnabled(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            AppLauncher.settle(10);
        }
        send.performClick();
        assertTrue(AccountScreens.await(() -> ShadowDialog.getLatestDialog() instanceof CheckCodeDialog
                && app.passport.lastCaptcha() != null));
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.check_code_edit)).setText(app.passport.lastCaptcha());
        captcha.findViewById(R.id.check_code_commit).performClick();
        assertTrue(AccountScreens.await(() -> "验证码已发送，注意查收".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(code.equals(app.passport.smsCodeFor(PHONE)));
    }

    private NewsServer.Hit lastHit(String path) {
        NewsServer.Hit last = null;
        for (NewsServer.Hit hit : app.servers.news.hits()) {
            if (hit.path.equals(path)) {
                last = hit;
            }
        }
        return last;
    }
}
