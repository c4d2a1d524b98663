package com.evrovan.toptennews.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.todayread.wxapi.WXEntryActivity;
import com.evrovan.toptennews.login.AccountScreens;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.profile.ShareActivity;
import com.evrovan.toptennews.stub.UserCentre;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "bind WeChat" from the profile's "wx" task, through the WeChat stand-in and yk_bind_wx. */
@RunWith(RobolectricTestRunner.class)
public class WxBindTest {
    private final AccountScreens app = new AccountScreens();

    @Before
    public void logIn() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionName = "6.5.8";
        app.start();
        shadowOf(app.main.getPackageManager()).installPackage(weChat);
        app.profileTab();
        app.loginBySms("13600136000");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theWxTaskBindsWeChatAndOpensTheSharePage() {
        clickRow("绑定微信");
        // WeChat is asked to sign the user in; its user approves and WeChat answers the app.
        Intent request = shadowOf(app.main.getApplication()).getNextStartedActivity();
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), request);
        assertEquals("com.tencent.mm", request.getPackage());
        SendAuth.Resp approved = new SendAuth.Resp();
        approved.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        approved.toBundle(answer);
        String code = app.passport.weChatAuthCode("o-wx-4711", "阿青", "http://127.0.0.1/avatar/4711.png");
        answer.putString("_wxapi_sendauth_resp_url", "wxapp://oauth?code=" + code + "&state=" + request.getStringExtra("_wxapi_sendauth_req_state"));
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();

        assertTrue(AccountScreens.await(() -> shadowOf(app.main).peekNextStartedActivity() != null));
        ShareActivity share = app.next(app.main, ShareActivity.class);
        assertEquals("bind_wx", share.getIntent().getStringExtra(ShareActivity.TASK_ID));
        UserCentre.User user = app.servers.news.users.user(UserDataManager.getUserId());
        assertEquals("o-wx-4711", user.wxId);
        assertEquals("o-wx-4711", UserDataManager.getWxId());

        // Back on the profile: the WeChat name, and no more WeChat task.
        share.findViewById(com.evrovan.todayread.R.id.back).performClick();
        app.back(app.main);
        assertTrue(AccountScreens.texts(app.main).contains("阿青"));
        assertFalse(AccountScreens.texts(app.main).contains("绑定微信"));
    }

    private void clickRow(String name) {
        View view = find(app.main.getWindow().getDecorView(), name);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
