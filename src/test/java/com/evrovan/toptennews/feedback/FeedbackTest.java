package com.evrovan.toptennews.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.profile.ProfileActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 31: feedback from the task page's H5 call and from the settings screen of the launched app.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
    public void h5OpenServiceOpensTheFeedbackPage() {
        Screens.tab(main, "任务");
        WebView page = Screen.shown(main.getWindow().getDecorView(), WebView.class);
        ((WebJsBridge) shadowOf(page).getJavascriptInterface("App")).openService();
        AppLauncher.settle(200);
        Activity feedback = Screen.open(NormalWebActivity.class, shadowOf(main).getNextStartedActivity());
        String url = shadowOf((WebView) feedback.findViewById(R.id.normal_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://support.newsapp.example/feedback/japi/auth/check-in/redirect?appKey="));
        assertTrue(url, url.contains("&src=todayread&"));
    }

    @Test
    public void settingsFeedbackSendsTheMessageOnlyOnceWritten() {
        Screens.tab(main, "我的");
        main.findViewById(R.id.setting_layout).performClick();
        Activity settings = Screen.open(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.feed_back).performClick();
        Activity feedback = Screen.open(FeedBackActivity.class, shadowOf(settings).getNextStartedActivity());
        assertFalse(feedback.findViewById(R.id.right_operation_text_view).isEnabled());

        ((EditText) feedback.findViewById(R.id.edit_reason)).setText("图片加载太慢");
        ((EditText) feedback.findViewById(R.id.contact_info)).setText("reader@mail.example");
        feedback.findViewById(R.id.right_operation_text_view).performClick();
        AppLauncher.settle(1500);
        assertTrue(feedback.isFinishing());
        NewsServer.Hit sent = null;
        for (NewsServer.Hit hit : servers.news.hits()) {
            if ("feedback".equals(hit.query.get("type"))) {
                sent = hit;
            }
        }
        assertEquals("图片加载太慢", URLDecoder.decode(sent.query.get("rs"), StandardCharsets.UTF_8));
        assertEquals("reader@mail.example", URLDecoder.decode(sent.query.get("contact"), StandardCharsets.UTF_8));
    }
}
