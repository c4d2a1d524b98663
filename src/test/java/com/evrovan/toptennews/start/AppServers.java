package com.evrovan.toptennews.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evrovan.map.loc.LocationServer;
import com.evrovan.passportsdk.stub.PassportServer;
import com.evrovan.plus.report.BaseReporter;
import com.evrovan.plus.stub.ReportServer;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.comment.CyanCommentService;
import com.evrovan.toptennews.stub.NewsServer;
import com.evrovan.toptennews.stub.PushPullServer;
import com.evrovan.udp.push.standin.PushStandInServer;
import com.sohu.cyan.stub.CommentServer;

import java.io.IOException;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's side of the servers for a run: starts every stand-in on localhost and points the
 * code at each through its setting: the news server through DomainConfig's server override (and,
 * for the hosts the code writes out in full, as the run's HTTP proxy), the comment service, the
 * passport, the pull endpoint, the push SDK's hosts, the location SDK and the report SDK. As the
 * device, it binds the services the app binds, as Android does, and stands, GPS off, at a cell the
 * location server knows.
 */
public class AppServers {
    /** A GSM cell (lac, cid) in the location server's table. */
    private static final int LAC = 4567, CID = 89012;

    public NewsServer news;
    public CommentServer comments;
    public PassportServer passport;
    public PushPullServer pull;
    public PushStandInServer push;
    public LocationServer location;
    public ReportServer reports;

    public void start() throws IOException {
        news = NewsServer.withProjectData().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(news.port()));
        DomainConfig.applyServerConfig(news.serverConfig());
        comments = new CommentServer().start();
        CyanCommentService.setServiceUrl(comments.url());
        Application app = RuntimeEnvironment.getApplication();
        passport = new PassportServer();
        passport.useFor(app);
        pull = new PushPullServer();
        try {
            DomainConfig.applyServerConfig(pull.serverConfig());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        push = PushStandInServer.start().use();
        location = LocationServer.start().use();
        reports = new ReportServer();
        BaseReporter.baseUrl = reports.url();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(LAC, CID);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        news.stop();
        comments.stop();
        passport.stop();
        pull.stop();
        push.stop();
        location.stop();
        reports.stop();
    }
}
