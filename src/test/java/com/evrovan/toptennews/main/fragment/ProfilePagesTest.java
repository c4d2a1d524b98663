package com.evrovan.toptennews.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.stub.NewsServer;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 35: a logged-in user's income, apprentice and message rows in the profile tab of the
 * launched app open their H5 pages with the URLs UrlBuilder builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {
    private static final String H5_PAGE = "https://user.newsapp.example/homepage/index.html";
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStartLoggedIn() throws IOException {
        // The user as a login on an earlier run stored it.
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data,
                "{\"userid\":\"u1001\",\"invite_code\":\"K7Q2\",\"username\":\"reader\",\"gold\":\"120\",\"money\":\"3.5\"}");
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Screens.tab(main, "我的");
    }

    @After
    public void logOutAndStop() {
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data, "");
        servers.stop();
    }

    @Test
    public void incomeApprenticeAndMessageRowsOpenTheirPages() {
        AppLauncher.settle(1000);
        main.findViewById(R.id.gold_info).performClick();
        YKWebActivity income = Screen.open(YKWebActivity.class, shadowOf(main).getNextStartedActivity());
        Uri incomeUrl = Uri.parse(finishLoading(income, R.id.webview));
        assertEquals(H5_PAGE, incomeUrl.buildUpon().clearQuery().fragment(null).build().toString());
        assertEquals("income", incomeUrl.getFragment());
        assertEquals("gold", incomeUrl.getQueryParameter("tab"));
        assertEquals("u1001", incomeUrl.getQueryParameter("user_id"));
        AppLauncher.settle(1000);
        NewsServer.Hit entered = null;
        for (NewsServer.Hit hit : servers.news.hits()) {
            if ("enterincomepage".equals(hit.query.get("type"))) {
                entered = hit;
            }
        }
        // The income page reports the balance the profile shows.
        assertEquals(((android.widget.TextView) main.findViewById(R.id.gold_coin_text_view)).getText().toString(),
                entered.query.get("gold"));

        main.findViewById(R.id.apprentice_info).performClick();
        NormalWebActivity apprentice = Screen.open(NormalWebActivity.class, shadowOf(main).getNextStartedActivity());
        Uri apprenticeUrl = Uri.parse(shadowOf((WebView) apprentice.findViewById(R.id.normal_webview)).getLastLoadedUrl());
        assertEquals("https://apprentice.portal.example/homepage/index.html#my_disciple",
                apprenticeUrl.buildUpon().clearQuery().build().toString());
        assertEquals("K7Q2", apprenticeUrl.getQueryParameter("invite_code"));

        // The message centre's page offers to clear the messages.
        main.findViewById(R.id.my_message_layout).performClick();
        YKWebActivity messages = Screen.open(YKWebActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("message", Uri.parse(finishLoading(messages, R.id.webview)).getFragment());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.clear_message).getVisibility());
    }

    /** The page the screen's WebView loads, reported loaded as the WebView does when it is. */
    private static String finishLoading(Activity activity, int webViewId) {
        WebView web = (WebView) activity.findViewById(webViewId);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }
}
