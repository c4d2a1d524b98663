package com.evrovan.toptennews.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.todayread.push.PushReceiveService;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.desktopwindow.WebAppInterface;
import com.evrovan.toptennews.intro.IntroActivity;
import com.evrovan.toptennews.localdata.NewsDbHelper;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.stub.PushPullServer;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StartupHelper;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 38/39: the pull service started at app start, its pulls, the top-news notification and the desktop popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgPullServiceTest {
    private Application app;
    private PushPullServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeNewsApplication.setAppContext(app);
        ScreenUtils.setContext(app);
        NewsDbHelper.instance = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Push_Enable, true);
        AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Top_Notify, true);
        server = new PushPullServer();
        DomainConfig.applyServerConfig(server.serverConfig());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startupStartsThePullWhosePushAndTopNewsAreShownAndWhoseButtonsWork() throws Exception {
        server.queuePush("{\"url_detail\":\"http://news.example/p1\",\"title\":\"Pulled\"}");
        server.setTopNews("First", "Second");
        StartupHelper.init();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.evrovan.todayread.pullservice.start", start.getAction());
        ServiceController<MsgPullService> service = Robolectric.buildService(MsgPullService.class, start).create().startCommand(0, 1);

        PushPullServer.Request[] pull = new PushPullServer.Request[1];
        await(() -> (pull[0] = poll("/getpush")) != null);
        assertEquals("tp", pull[0].params.get("f"));
        Intent[] push = new Intent[1];
        await(() -> (push[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(PushReceiveService.class.getName(), push[0].getComponent().getClassName());
        assertEquals(PushStatistics.PushChannel.AppPull.ordinal(), push[0].getIntExtra("PushChannel", -1));
        await(() -> topNews() != null);
        assertTrue((topNews().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("First", brief(topNews()));

        // refresh shows the next title; open starts the app from the top news; settings open the profile
        service.withIntent(tap(R.id.news_refresh)).startCommand(0, 2);
        assertEquals("Second", brief(topNews()));
        service.withIntent(tap(R.id.news_title_wrapper)).startCommand(0, 3);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(IntroLauncher.StartSource.FromTopPush.ordinal(), open.getIntExtra("start_type", -1));
        service.withIntent(tap(R.id.news_setting)).startCommand(0, 4);
        assertEquals(IntroActivity.PageType.Profile.ordinal(), shadowOf(app).getNextStartedActivity().getIntExtra("goto", -1));
    }

    @Test
    public void aPulledWindowMessageShowsWhenTheScreenTurnsOffAndItsClickOpensTheLink() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        server.setWindow(5, "Popup", "http://news.example/w5");
        MsgPullService service = Robolectric.buildService(MsgPullService.class,
                new Intent("com.evrovan.todayread.pullservice.start")).create().startCommand(0, 1).get();
        await(() -> AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Window_Msg_Index) == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.desktopPopup);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.desktopPopup.isShowing());
        WebView web = service.desktopPopup.getContentView().findViewById(R.id.web_view);
        assertEquals("http://news.example/w5", shadowOf(web).getLastLoadedUrl());

        ((WebAppInterface) shadowOf(web).getJavascriptInterface("App")).click();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(IntroLauncher.StartSource.FromPush.ordinal(), open.getIntExtra("start_type", -1));
    }

    private PushPullServer.Request poll(String path) {
        try {
            return server.next(path, 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private Notification topNews() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.notification_top_news_id);
    }

    private String brief(Notification n) {
        return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.news_brief)).getText().toString();
    }

    /** Taps a button of the top-news notification and returns the service intent it sends. */
    private Intent tap(int id) {
        View button = topNews().contentView.apply(app, new FrameLayout(app)).findViewById(id);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        return sent;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
