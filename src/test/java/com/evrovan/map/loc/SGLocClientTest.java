package com.evrovan.map.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The location request as the app's LocationManager2 makes it, answered by LocationServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SGLocClientTest {
    private static final int INTERVAL = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LocResult> located = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private LocationServer server;
    private ServiceController<SGLocService> service;
    private SGLocClient client;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        server = LocationServer.start().use();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void locatesFromKnownCellAndAccessPointsThenStops() {
        startClient(4567, 89012, ap("0a:1b:2c:3d:4e:5f", -50), ap("0a:1b:2c:3d:4e:60", -70));
        await(1);

        // weights: access points 100 + rssi (50, 30), cell 10
        double lat = (50 * 39.9832 + 30 * 39.9829 + 10 * 39.9840) / 90;
        double lng = (50 * 116.3105 + 30 * 116.3112 + 10 * 116.3070) / 90;
        double[] gcj = CoordConverter.convertGcj02(lng, lat);
        LocResult result = located.get(0);
        assertEquals(5, result.getType());
        assertEquals(gcj[1], result.getLatitude(), 1e-5);
        assertEquals(gcj[0], result.getLongitude(), 1e-5);
        assertEquals("海淀区", result.getDistrict());
        assertEquals("中关村大街27号", result.getAddress());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(INTERVAL));
        await(2);
        assertEquals(2, server.locateRequests.get());

        client.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * INTERVAL));
        settle();
        assertEquals(2, server.locateRequests.get());
        assertEquals(2, located.size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void unknownCellAndAccessPointEndInErrorListener() {
        startClient(1111, 2222, ap("0a:00:00:00:00:01", -60));
        await(1);
        assertEquals(Arrays.asList("2 ERROR_SERVER_FAIL"), errors);
        assertTrue(located.isEmpty());
    }

    @Test
    public void aRefusedServiceBindLetsTheWatchStartAgain() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SGLocService.class));
        startClient(4567, 89012, ap("0a:1b:2c:3d:4e:5f", -50));
        settle();
        int binds = shadowOf(app).getBoundServiceConnections().size();

        // The refused bind ended the watch, so watching again asks for the service again.
        client.watchLocation(INTERVAL);
        settle();
        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
    }

    private void startClient(int lac, int cid, ScanResult... scan) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));

        service = Robolectric.buildService(SGLocService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SGLocService.class), service.get().onBind(null));

        client = new SGLocClient(app);
        client.setKey("test-key");
        client.setStrategy(2);
        client.setAccuracy(1);
        client.setParam("go2map-coordinate", "gcj-02");
        client.addLocationListener(located::add);
        client.addErrorListener((code, message) -> errors.add(code + " " + message));
        client.watchLocation(INTERVAL);
    }

    private static ScanResult ap(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "net-" + bssid.substring(15);
        result.level = level;
        result.frequency = 2412;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    /** Runs the main looper until n results have reached the listeners; network work runs on its own threads. */
    private void await(int n) {
        for (int i = 0; i < 500 && located.size() + errors.size() < n; i++) {
            settle();
        }
        assertEquals(n, located.size() + errors.size());
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
