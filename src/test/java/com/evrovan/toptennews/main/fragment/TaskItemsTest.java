package com.evrovan.toptennews.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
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
 * Job 33: the task list the server sends with the profile page, in the profile tab of the
 * launched app, for a logged-in user: its rows of each style and what each opens or sends.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskItemsTest {
    private final AppServers servers = new AppServers();
    private Activity main;
    private String server;

    @Before
    public void coldStartLoggedIn() throws IOException {
        // The user as a login on an earlier run stored it.
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data,
                "{\"userid\":\"u1001\",\"invite_code\":\"K7Q2\",\"username\":\"reader\"}");
        // WeChat is installed.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        servers.start();
        server = "http://127.0.0.1:" + servers.news.port();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Screens.tab(main, "我的");
        AppLauncher.settle(1000);
    }

    @After
    public void logOutAndStop() {
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data, "");
        servers.stop();
    }

    @Test
    public void theServersTasksShowAndEachRowDoesItsTask() {
        // The profile's task area holds the task fragment, whose list has the same id.
        ViewGroup area = (ViewGroup) main.findViewById(R.id.task_item_container);
        ViewGroup rows = (ViewGroup) area.getChildAt(0).findViewById(R.id.task_item_container);
        assertEquals(6, rows.getChildCount());

        // An h5 task opens its page with the task's parameters.
        row(rows, "阅读文章赚金币").performClick();
        Uri task = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("page_url"));
        assertEquals(server + "/h5/read_task.html", task.buildUpon().clearQuery().build().toString());
        assertEquals("t_read", task.getQueryParameter("task_id"));

        // The share row asks the server what this user shares to WeChat.
        rows.findViewById(R.id.wechat_profile_wrapper).performClick();
        AppLauncher.settle(1000);
        NewsServer.Hit asked = null;
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith("/feed_article")) {
                asked = hit;
            }
        }
        assertEquals("WX_FRIEND", asked.query.get("platform"));
        assertEquals("u1001", asked.query.get("user_id"));
        assertSharedToWeChat();

        // The face-to-face row opens the row's invite page for this user.
        rows.findViewById(R.id.scan_profile_wrapper).performClick();
        Uri invite = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra(NormalWebActivity.EXTRA_URL));
        assertEquals(server + "/h5/face_to_face.html", invite.buildUpon().clearQuery().fragment(null).build().toString());
        assertEquals("K7Q2", invite.getQueryParameter("invite_code"));

        // A share task shares its page.
        row(rows, "分享文章给好友").performClick();
        AppLauncher.settle(1000);
        assertSharedToWeChat();

        // The banner opens its page.
        ViewPager banner = Screen.shown(rows, ViewPager.class);
        banner.getChildAt(0).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(YKWebActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getStringExtra("page_url"), event.getStringExtra("page_url").startsWith(server + "/h5/event1.html?user_id=u1001&"));

        // The QQ-group row asks QQ to join the group with the row's key.
        rows.findViewById(R.id.add_qq_group_btn).performClick();
        Uri join = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("mqqopensdkapi", join.getScheme());
        assertTrue(join.toString(), join.toString().endsWith("k%3DkQ7xYz"));
    }

    /** WeChat got a message to send from the app (its answer to the app says so). */
    private void assertSharedToWeChat() {
        Intent answer = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("com.evrovan.todayread.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        assertEquals(2, answer.getIntExtra("_wxapi_command_type", 0));
    }

    /** The row of the list that shows the given text. */
    private static View row(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screen.shownText(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
