package com.evrovan.toptennews.detail.web;

import static com.evrovan.toptennews.start.Screen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job "reward for effective reading": an article opened from the home feed of the launched app and
 * read to its end reports the reading and shows the gold it earned; logged out, the login dialog
 * offers to claim it instead.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectiveReadingTest {
    private static final String URL = "http://news.local/article/d003";
    private final AppServers servers = new AppServers();

    @Before
    public void startServers() throws IOException {
        servers.start();
    }

    @After
    public void stopServers() {
        // The app keeps its settings in memory across the tests of the run: log the user out.
        UserDataManager.clearUserData();
        servers.stop();
    }

    @Test
    public void readingToTheEndEarnsGold() {
        // A user logged in earlier, kept as the app's login keeps the user-centre reply.
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data,
                "{\"userid\":\"u1001\",\"username\":\"Reader\",\"gold\":\"0\",\"invite_code\":\"K7Q2\"}");
        Activity article = openArticle();
        readToTheEnd(article);

        List<NewsServer.Hit> readings = hits("/usercenter/readings");
        assertEquals(1, readings.size());
        assertEquals("u1001", readings.get(0).query.get("user_id"));
        assertEquals(URL, readings.get(0).query.get("url"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("+10金币", ((TextView) dialog.findViewById(R.id.effective_read_gold_num)).getText().toString());
    }

    @Test
    public void loggedOutTheLoginDialogOpensInstead() {
        Activity article = openArticle();
        readToTheEnd(article);

        assertEquals(0, hits("/usercenter/readings").size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("阅读红包已到账", ((TextView) dialog.findViewById(R.id.unlogin_red_packet_tv)).getText().toString());
        dialog.findViewById(R.id.mid_login_btn).performClick();
        Intent login = shadowOf(article).getNextStartedActivity();
        assertEquals(SmsLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Taps the article's row in the home feed and follows to the article's screen. */
    private Activity openArticle() {
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            Object item = list.getChildAt(i).getTag(R.id.news_list_item_tag_info);
            if (item instanceof NewsItem && URL.equals(((NewsItem) item).url)) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        Activity article = Screen.open(WebActivity.class, intent);
        // The page template's script (detail.js) asks for the content, then says it has shown it.
        JsBridge app = (JsBridge) shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("App");
        app.SendMessage("requestData", "{\"status\":\"onContentStatus\"}");
        AppLauncher.settle(1500);
        app.SendMessage("notifyDataLoaded");
        AppLauncher.settle(500);
        return article;
    }

    /** A finger dragging the article up, screen after screen, past its end. */
    private static void readToTheEnd(Activity article) {
        View scroll = article.findViewById(R.id.double_scroll_view);
        for (int screen = 0; screen < 4; screen++) {
            long t = SystemClock.uptimeMillis();
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 390; y >= 40; y -= 10) {
                scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 40, 0));
            AppLauncher.settle(300);
        }
        AppLauncher.settle(1500);
    }

    private List<NewsServer.Hit> hits(String path) {
        List<NewsServer.Hit> out = new ArrayList<>();
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith(path)) {
                out.add(hit);
            }
        }
        return out;
    }
}
