package com.evrovan.toptennews.detail.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.fragment.UrlBuilder;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job "H5 pages": YKWebActivity opened on the message centre as the profile opens it loads that
 * page, and the calls its page makes on the App bridge (WebJsBridge) do what they say.
 */
@RunWith(RobolectricTestRunner.class)
public class YKWebPageTest {
    @After
    public void logOut() {
        UserDataManager.clearUserData();
    }

    @Test
    public void theMessagePageLoadsAndItsBridgeCallsAnswerShareLogInAndClose() {
        // A user logged in, as SmsLoginActivity stores one.
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data, "{\"userid\":\"u42\",\"tel\":\"13800000000\"}");
        String url = UrlBuilder.buildTaskPageUrl("message");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YKWebActivity.class)
                .putExtra("page_url", url).putExtra("message_center", true);
        YKWebActivity page = Screen.open(YKWebActivity.class, intent);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(url, url.contains("user_id=u42"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.clear_message).getVisibility());

        WebJsBridge app = (WebJsBridge) web.getJavascriptInterface("App");
        assertEquals("u42", app.getUserId());
        assertEquals("13800000000", app.getPhoneNumber());
        assertEquals("1.0.1", app.getAppVersion());

        ShadowActivity screen = shadowOf(page);
        app.ykShare("SMS", "TEXT", "{\"text\":\"Read with me\"}", "shareDone");
        AppLauncher.settle(100);
        Intent sms = screen.getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Read with me", sms.getStringExtra("sms_body"));
        assertEquals("javascript:shareDone('0')", web.getLastLoadedUrl());

        app.openLoginPage();
        AppLauncher.settle(100);
        ShadowActivity.IntentForResult login = screen.getNextStartedActivityForResult();
        assertEquals(SmsLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(7, login.requestCode);

        app.closeWebPage();
        AppLauncher.settle(100);
        assertTrue(page.isFinishing());
    }
}
