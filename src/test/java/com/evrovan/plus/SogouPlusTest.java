package com.evrovan.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.report.BaseReporter;
import com.evrovan.plus.report.ExceptionApiClient;
import com.evrovan.plus.stub.ReportServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SogouPlusTest {
    private ReportServer server;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new ReportServer();
        BaseReporter.baseUrl = server.url();
        // Stored crashes are only sent on Wi-Fi; the mobile data, still up, is listed before it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(0), mobile);
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void pagesAndExceptionsReachTheReportService() throws Exception {
        SogouPlus.setAppId("app-1");
        SogouPlus.setChannel("todayread");
        assertTrue(SogouPlus.hasInitialized());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SogouPlus.onResume(activity);
        SogouPlus.onPause(activity);
        ReportServer.Report event = server.next("/api/v1/event", 10000);
        assertEquals("app-1", event.params.get("appId"));
        assertEquals("todayread", event.params.get("channel"));
        assertTrue(event.body, event.body.contains("\"type\":2") && event.body.contains("\"page\":\"android.app.Activity\""));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("uncaught boom");
        });
        crashing.start();
        crashing.join();
        Thread.sleep(5); // stored crashes are filed by the millisecond
        SogouPlus.onException(new IOException("caught failure"));
        ReportServer.Report ex = server.next("/api/v1/exception", 10000);
        assertEquals("app-1", ex.params.get("appId"));
        assertTrue(ex.body, ex.body.contains("\"type\":6") && ex.body.contains("\"device\":{"));
        assertTrue(ex.body, ex.body.contains("uncaught boom") && ex.body.contains("caught failure"));
    }

    @Test
    public void reportsWithoutAppIdAreRefused() throws Exception {
        SogouPlus.setAppId(null);
        assertFalse(SogouPlus.hasInitialized());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            SogouPlus.onResume(activity);
            fail();
        } catch (InvalidAppException expected) {
        }
        assertNull(server.next("/api/v1/event", 200));
    }

    @Test
    public void exceptionApiRequestsReachTheReportService() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "app-1");
        Response response = ExceptionApiClient.getInstance(RuntimeEnvironment.getApplication())
                .post("/api/v1/exception", params, "{\"events\":[]}".getBytes("UTF-8"));
        assertEquals(4, response.getStatus());
        assertEquals("{\"events\":[]}", server.next("/api/v1/exception", 10000).body);
    }
}
