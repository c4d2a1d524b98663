package com.evrovan.plus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.plus.report.BaseReporter;
import com.evrovan.plus.stub.ReportServer;

import java.io.IOException;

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

/**
 * Stored crashes, which are only sent on Wi-Fi, on a device that lists its mobile data before its
 * Wi-Fi. A class of its own: the report SDK's hourly send window is kept per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoredCrashNetworkTest {
    private ReportServer server;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new ReportServer();
        BaseReporter.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void storedCrashesAreSentOnWifiListedAfterMobileData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi is the active network (net id 1); the mobile data, still up, is listed first (id 0).
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(wifi);
        cm.addNetwork(ShadowNetwork.newInstance(0), mobile);

        SogouPlus.setAppId("app-1");
        SogouPlus.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        SogouPlus.onException(new IOException("caught on wifi"));
        ReportServer.Report ex = server.next("/api/v1/exception", 10000);
        assertTrue(String.valueOf(ex), ex != null && ex.body.contains("\"network\":\"NW_WIFI\""));
    }
}
