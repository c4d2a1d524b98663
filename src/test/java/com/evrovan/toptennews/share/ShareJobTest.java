package com.evrovan.toptennews.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.todayread.wxapi.WXEntryActivity;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.stub.NewsServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "share": from the comment bar's share button and from an H5 page's bridge, through the
 * platform dialog, the passport SDK's WeChat share and the WeChat stand-in; the success reaches
 * the news server as yk_share_gold, whose gold shows, a task share as its task status, whose gold
 * is pinged back; a list's share while logged out is posted after the login it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    private final AppServers servers = new AppServers();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        servers.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Screens.logIn();
    }

    @After
    public void tearDown() throws Exception {
        Screens.logOut();
        servers.stop();
        freshProcess();
    }

    /**
     * The share singletons keep the Application of the test that first used them; a new test has
     * a new Application, as a new process would have new singletons.
     */
    private static void freshProcess() throws Exception {
        clear(ShareDispatcher.class, "instance");
        clear(com.evrovan.passportsdk.share.ShareManagerFactory.class, "instance");
        clear(com.evrovan.passportsdk.share.manager.WeChatShareManager.class, "sInstance");
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void anArticleSharedToAWeChatFriendReportsTheShareGold() {
        Activity article = Screens.openArticle();
        article.findViewById(R.id.share_btn_wapper).performClick();
        Screen.tap(Screen.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友"));
        AppLauncher.settle(500);
        assertEquals(WXEntryActivity.class, Screens.follow(article).getClass());

        List<NewsServer.Hit> gold = hits("/usercenter/task/doc_share");
        assertEquals(1, gold.size());
        assertEquals("u1", gold.get(0).query.get("user_id"));
        assertEquals("d001", gold.get(0).query.get("doc_id"));
        // The gold the share earned shows.
        assertEquals("+20金币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.share_gold_text_view))
                .getText().toString());
    }

    @Test
    public void aTaskShareFromAPageReportsItsTaskDone() throws Exception {
        Activity taskPage = Screen.open(YKWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                YKWebActivity.class).putExtra("page_url", "http://sa.evrovan.com/weball/page/yk/task"));
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) Screen.shown(taskPage.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("App");
        bridge.shareArticleToWxFriend(new JSONObject().put("articleUrl", "http://news.local/article/d001")
                .put("title", "River ferry").put("taskId", "t_share").toString());
        AppLauncher.settle(500);
        Screens.follow(taskPage);

        List<NewsServer.Hit> tasks = hits("/usercenter/tasks");
        assertEquals(1, tasks.size());
        assertEquals("u1", tasks.get(0).query.get("user_id"));
        assertEquals("t_share", tasks.get(0).query.get("taskid"));
        assertEquals("1", tasks.get(0).query.get("status"));
        // The task's gold (tasks.json: +20) is pinged back.
        List<NewsServer.Hit> pings = new ArrayList<>();
        for (NewsServer.Hit hit : hits("/pv.gif")) {
            if ("getgold".equals(hit.query.get("type"))) {
                pings.add(hit);
            }
        }
        assertEquals(1, pings.size());
        assertEquals("20", pings.get(0).query.get("gold"));
    }

    @Test
    public void aShareFromTheVideoTabLoggedOutIsPostedAfterTheLogin() throws Exception {
        Screens.logOut();
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabHost).getSpecByTag("video")).getIndicatorAsView().performClick();
        AppLauncher.settle(2500);
        Screen.tap(Screen.shown(main.getWindow().getDecorView(), NewsListView.class).findViewById(R.id.extra_share));
        Screen.tap(Screen.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友"));
        AppLauncher.settle(500);
        Screens.follow(main);
        assertEquals(0, hits("/usercenter/task/doc_share").size());

        // The share asks for a login; the login's result claims it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("分享红包已到账", ((TextView) dialog.findViewById(R.id.unlogin_red_packet_tv)).getText().toString());
        dialog.findViewById(R.id.mid_login_btn).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        Screens.logIn();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);

        List<NewsServer.Hit> gold = hits("/usercenter/task/doc_share");
        assertEquals(1, gold.size());
        assertEquals("u1", gold.get(0).query.get("user_id"));
        assertEquals("v001", gold.get(0).query.get("doc_id"));
    }

    @Test
    public void aTaskShareAfterACancelledArticleShareReportsNoShareOfThatArticle() {
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Screens.tab(main, "我的");
        // The user opens an article's share dialog and cancels it.
        Activity article = Screens.openArticle();
        article.findViewById(R.id.share_btn_wapper).performClick();
        Screen.tap(Screen.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        AppLauncher.settle(500);

        // Then shares the profile's invite (a task share) to a WeChat friend.
        ViewGroup tasks = (ViewGroup) main.findViewById(R.id.task_item_container);
        tasks.getChildAt(0).findViewById(R.id.wechat_profile_wrapper).performClick();
        AppLauncher.settle(1000);
        assertEquals(WXEntryActivity.class, Screens.follow(main).getClass());
        // The cancelled article (d001) is not reported as shared.
        assertEquals(0, hits("/usercenter/task/doc_share").size());
    }

    private List<NewsServer.Hit> hits(String path) {
        AppLauncher.settle(1500);
        List<NewsServer.Hit> out = new ArrayList<>();
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith(path)) {
                out.add(hit);
            }
        }
        return out;
    }
}
