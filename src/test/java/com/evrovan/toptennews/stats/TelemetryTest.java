package com.evrovan.toptennews.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.pingback.executor.PingbackExecutor;
import com.evrovan.toptennews.common.pingback.store.PingbackStore;
import com.evrovan.toptennews.e.DeadLinkReporter;
import com.evrovan.toptennews.e.RuleStore;
import com.evrovan.toptennews.localdata.NewsDbHelper;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.notification.NotificationCmdActivity;
import com.evrovan.toptennews.stub.PushPullServer;
import com.evrovan.toptennews.utils.ScreenUtils;

import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 44: the app's page sessions reach Umeng, its crashes Bugly, its pingbacks and dead-link reports their servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelemetryTest {
    private PushPullServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeNewsApplication.setAppContext(app);
        ScreenUtils.setContext(app);
        NewsDbHelper.instance = null;
        server = new PushPullServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPagesResumeAndPauseReachUmengAsOneSession() {
        List<String> sessions = ReflectionHelpers.getStaticField(MobclickAgent.class, "sessions");
        sessions.clear();
        Robolectric.buildActivity(NotificationCmdActivity.class).setup().pause();
        assertEquals(1, sessions.size());
        assertTrue(sessions.get(0).startsWith(NotificationCmdActivity.class.getName() + ":"));
    }

    @Test
    public void aLinkFromAnUnlistedPageIsReportedDeadAndOneFromAListedPageIsNot() throws Exception {
        DomainConfig.applyServerConfig(server.serverConfig());
        RuleStore.store.load(new JSONArray("[{\"host\":[\"video.example\"],\"whitelist\":[\"good.example\"]}]"));
        new DeadLinkReporter("http://video.example/v1", "http://good.example/page", "video").run();
        new DeadLinkReporter("http://video.example/v2", "http://other.example/page", "video").run();
        PushPullServer.Request report = server.next("/deadlink", 5000);
        assertEquals("deadlink", report.params.get("cmd"));
        assertEquals("http://video.example/v2", report.params.get("url"));
        assertEquals("video", report.params.get("froms"));
        assertNull(server.next("/deadlink", 200));
    }

    @Test
    @Config(application = SeNewsApplication.class)
    public void theAppsStartSetsUpBuglySoAnUncaughtCrashIsReportedWithTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash for Bugly");
        });
        crash.start();
        crash.join();
        File[] reports = new File(app.getFilesDir(), "bugly").listFiles();
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("app: YOUR_BUGLY_APP_ID" + System.lineSeparator()
                + "user: " + ScreenUtils.getDeviceId(app) + System.lineSeparator()));
        assertTrue(report.contains("crash for Bugly"));
    }

    @Test
    public void aPingbackReachesThePingbackServerThroughTheGatewayWithTheCommonParameters() throws Exception {
        AppServers servers = new AppServers();
        servers.start();
        try {
            PingbackStore.getInstance().takeAll();
            PbiReporter.pingAppHide(42);
            NewsServer.Hit ping = null;
            for (long end = System.currentTimeMillis() + 10000; ping == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                for (NewsServer.Hit hit : servers.news.hits()) {
                    if ("pingback.example".equals(hit.host) && "/pv.gif".equals(hit.path)) {
                        ping = hit;
                    }
                }
            }
            assertEquals("todayread", ping.query.get("src"));
            assertEquals("android", ping.query.get("pf"));
            assertEquals(ScreenUtils.getHashId(RuntimeEnvironment.getApplication()), ping.query.get("hid"));
            assertEquals("42", ping.query.get("st"));
            // once answered, the ping is not kept for sending again
            java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
            PingbackExecutor.getInstance().execute(sent::countDown);
            sent.await();
            assertTrue(PingbackStore.getInstance().takeAll().isEmpty());
        } finally {
            servers.stop();
        }
    }
}
