package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrovan.udp.push.standin.PushStandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The push SDK's own start (SystemReceiver -> PushService -> ConnectionManager) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDeliveryTest {
    private static final String APP_SERVICE = "com.evrovan.todayread.push.PushReceiveService";

    private PushStandInServer server;
    private Application app;
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PushStandInServer.start().use();
        app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, as a device reports it (the default network of the test has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queuedMessagesAreAckedShownAndHandedToTheAppAndARepeatedIdIsNotShown() throws Exception {
        server.queueMessage("1001", "m1", "1", "{\"title\":\"Hello\",\"text\":\"World\"}", "{\"news\":1}", "7", "1");
        server.queueMessage("1001", "m2", "0", "", "{\"news\":2}", "", "1");

        new SystemReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(PushService.class, awaitStarted("com.evrovan.pushservice.action.METHOD")).create().startCommand(0, 1);

        Intent show = awaitStarted("com.evrovan.pushservice.action.notification.SHOW");
        Intent receive = awaitStarted("com.evrovan.pushservice.action.message.RECEIVE");
        await(() -> server.getAcks().size() == 2);
        assertEquals(List.of("m1", "m2"), server.getAcks());

        Robolectric.buildService(SGPushMessageService.class, show).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        Robolectric.buildService(SGPushMessageService.class, receive).create().startCommand(0, 1);
        Intent delivered = awaitStarted("com.evrovan.pushservice.action.message.RECEIVE");
        assertEquals(APP_SERVICE, delivered.getComponent().getClassName());
        assertEquals("{\"news\":2}", delivered.getStringExtra("payload"));

        // the server sends m1 again (under another notification id): it is acknowledged, but MessageIdManager keeps it off the screen
        server.queueMessage("1001", "m1", "1", "{\"title\":\"Hello\",\"text\":\"World\"}", "{\"news\":1}", "8", "1");
        Intent again = awaitStarted("com.evrovan.pushservice.action.notification.SHOW");
        await(() -> server.getAcks().size() == 3);
        Robolectric.buildService(SGPushMessageService.class, again).create().startCommand(0, 2);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    /** Runs posted work until a service start with this action was made, and returns it. */
    private Intent awaitStarted(String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i);
            }
            for (Intent i : started) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    started.remove(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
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
