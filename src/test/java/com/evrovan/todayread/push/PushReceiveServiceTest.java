package com.evrovan.todayread.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.intro.IntroActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.push.PushMessageHandler;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.udp.push.SGPushMessageService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.PushPullServer;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 36/37: a push from a push SDK reaches PushReceiveService, is shown, and its tap opens the article through the start screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiveServiceTest {
    /** A push link of the app's push scheme: the article's address and the source id. */
    private static final String ARTICLE_LINK = "sogouhotspot://" + Uri.encode("http://news.local/article/d002") + "&sourceid=push";
    private Application app;
    private PushPullServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeNewsApplication.setAppContext(app);
        ScreenUtils.setContext(app);
        server = new PushPullServer();
        // a fresh bus, so the services of earlier tests are no longer subscribed
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Push_Enable, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void umengPushIsShownWithItsBigImageAndItsTapOpensTheArticle() throws Exception {
        ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
        PushAgent agent = PushAgent.getInstance(app);
        agent.setMessageHandler(new PushMessageHandler());
        agent.register(new IUmengRegisterCallback() {
            public void onSuccess(String token) { }
            public void onFailure(String code, String message) { }
        });
        String payload = new JSONObject().put("url_detail", ARTICLE_LINK).put("title", "Big news")
                .put("content", "Text").put("large_icon", server.url("/img/64x64.png"))
                .put("big_image", server.url("/img/320x160.png")).toString();
        app.sendBroadcast(new Intent(app.getPackageName() + ".umeng.MESSAGE").setPackage(app.getPackageName())
                .putExtra("body", new JSONObject().put("msg_id", "u1").put("display_type", "custom")
                        .put("body", new JSONObject().put("custom", payload)).toString()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushReceiveService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(PushReceiveService.class, push).create().startCommand(0, 1);
        await(() -> shown().size() == 1);
        Notification n = shown().get(0);
        assertEquals("Big news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getResources().getIdentifier("push_notification_custom_big_layout", "layout", app.getPackageName()),
                n.bigContentView.getLayoutId());
        assertNotNull(server.next("/img", 1000));

        // the tap: its broadcast reaches MessageReceiver, which hands it to PushReceiveService as a click
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals("com.evrovan.pushservice.action.message.CLICK", click.getAction());
        Robolectric.buildService(PushReceiveService.class, click).create().startCommand(0, 2);
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(ARTICLE_LINK, intro.getDataString());
        assertEquals(IntroLauncher.StartSource.FromPush.ordinal(), intro.getIntExtra("start_type", -1));
    }

    @Test
    @Config(application = SeNewsApplication.class)
    public void aTapInTheRunningAppGoesThroughIntroAndMainTabsToTheArticle() throws Exception {
        AppServers servers = new AppServers();
        servers.start();
        try {
            Robolectric.buildService(PushReceiveService.class, new Intent(app, PushReceiveService.class)
                    .setAction("com.evrovan.pushservice.action.message.CLICK").putExtra("message_id", "t")
                    .putExtra("payload", new JSONObject().put("url_detail", ARTICLE_LINK).put("title", "Tap").toString()))
                    .create().startCommand(0, 1);
            Activity reached = new AppLauncher(null).launch(shadowOf(app).getNextStartedActivity());
            assertTrue(reached.toString(), reached instanceof WebActivity);
            assertEquals("http://news.local/article/d002", reached.getIntent().getStringExtra("url"));
            assertEquals(IntroLauncher.StartSource.FromPush, ((WebActivity) reached).getStartType());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void xiaomiMeizuAndUdpPushesReachPushReceiveServiceOnTheirChannels() throws Exception {
        String payload = "{\"url_detail\":\"http://news.example/src\",\"title\":\"Src\"}";
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message", new MiPushMessage(payload)));
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message", payload));
        Robolectric.buildService(SGPushMessageService.class, new Intent("com.evrovan.pushservice.action.message.RECEIVE")
                .putExtra("payload", payload).putExtra("message_id", "u9").putExtra("send_times", "1")
                .putExtra("app_id", "1001")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        int[] channels = new int[3];
        for (int i = 0; i < 3; i++) {
            Intent push = shadowOf(app).getNextStartedService();
            assertEquals(PushReceiveService.class.getName(), push.getComponent().getClassName());
            assertEquals(payload, push.getStringExtra("payload"));
            channels[i] = push.getIntExtra("PushChannel", PushStatistics.PushChannel.UPush.ordinal());
        }
        assertEquals(PushStatistics.PushChannel.MiPush.ordinal(), channels[0]);
        assertEquals(PushStatistics.PushChannel.Flyme.ordinal(), channels[1]);
        assertEquals(PushStatistics.PushChannel.UPush.ordinal(), channels[2]);
    }

    @Test
    public void aPushWithAShowTimeWaitsForItsAlarm() throws Exception {
        long inAMinute = System.currentTimeMillis() / 1000 + 60;
        Robolectric.buildService(PushReceiveService.class, receive("{\"url_detail\":\"http://news.example/later\",\"title\":\"Later\","
                + "\"small_icon\":\"" + server.url("/img/24x24.png") + "\",\"show_time\":" + inAMinute + "}")).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertEquals(0, shown().size());

        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals("com.evrovan.todayread.push.ALARM_RECEIVER", alarm.getAction());
        Robolectric.buildService(PushReceiveService.class, alarm).create().startCommand(0, 2);
        assertEquals("Later", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPushOfAnotherChannelThanThePhonesIsNotShown() throws Exception {
        Robolectric.buildService(PushReceiveService.class, receive("{\"url_detail\":\"http://news.example/mi\",\"title\":\"Mi\"}")
                .putExtra("PushChannel", PushStatistics.PushChannel.MiPush.ordinal())).create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown().size());
    }

    @Test
    public void aRepeatedPushIsNotShownAgain() throws Exception {
        Intent push = receive("{\"url_detail\":\"http://news.example/dup\",\"title\":\"Once\"}");
        Robolectric.buildService(PushReceiveService.class, push).create().startCommand(0, 1);
        await(() -> shown().size() == 1);
        Robolectric.buildService(PushReceiveService.class, push).create().startCommand(0, 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown().size());
    }

    @Test
    public void noPushIsShownWhileTheSwitchIsOff() throws Exception {
        AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Push_Enable, false);
        Robolectric.buildService(PushReceiveService.class, receive("{\"url_detail\":\"http://news.example/off\",\"title\":\"Off\"}"))
                .create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown().size());
    }

    private Intent receive(String payload) {
        return new Intent(app, PushReceiveService.class).setAction("com.evrovan.pushservice.action.message.RECEIVE")
                .putExtra("payload", payload).putExtra("message_id", "m").putExtra("PushChannel", 1);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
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
