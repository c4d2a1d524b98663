package com.evrovan.toptennews.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 32: the bonus and mid tabs of the launched app load their H5 pages in WebPageFragment, the
 * mid page from the server's tab config, each with the app's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void bonusAndMidTabsLoadTheirPagesWithTheBridge() throws org.json.JSONException {
        Screens.tab(main, "任务");
        WebView bonus = Screen.shown(main.getWindow().getDecorView(), WebView.class);
        Uri task = Uri.parse(shadowOf(bonus).getLastLoadedUrl());
        assertEquals("https://sa.evrovan.com/weball/page/yk/task", task.buildUpon().clearQuery().fragment(null).build().toString());
        assertEquals("mession", task.getFragment());
        assertEquals("android", task.getQueryParameter("pf"));
        assertTrue(shadowOf(bonus).getJavascriptInterface("App") instanceof WebJsBridge);

        // The activity tab's page is the one the tab config names, with the app's parameters.
        Screens.tab(main, "活动");
        WebView mid = Screen.shown(main.getWindow().getDecorView(), WebView.class);
        Uri activity = Uri.parse(shadowOf(mid).getLastLoadedUrl());
        String configured = new org.json.JSONObject(AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Tab_Data_Info))
                .getJSONObject("activityData").getString("src_url");
        assertTrue(configured, configured.endsWith("/h5/activity.html"));
        assertEquals(configured, activity.buildUpon().clearQuery().build().toString());
        assertEquals("7748", activity.getQueryParameter("appid"));
        assertTrue(shadowOf(mid).getJavascriptInterface("App") instanceof WebJsBridge);
    }
}
