package com.evrovan.toptennews.newsitem.streategy;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.AdItemView;
import com.evrovan.toptennews.detail.wap.FeatureWebActivity;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.receivers.AppChangeReceiver;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;
import com.evrovan.util.FileHasher;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "ads: landing page, app download and install", from the 生活 feed of the launched app: the
 * server's rows are a landing-page ad and a download ad whose id is the MD5 of its APK.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRowTest {
    private static final String APK_MD5 = "c4a457bf2f5666e3ecc6c1a9a2db7979";
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((View) shownText(main.getWindow().getDecorView(), "生活").getParent()).performClick();
        ViewPager tabs = shown(main.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < 60; i++) {
            tabs.computeScroll();
            AppLauncher.settle(16);
        }
        AppLauncher.settle(1000);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aCommercialRowOpensItsLandingPageAndReportsTheShow() {
        View row = shownText(main.getWindow().getDecorView(), "Harbour boat tours: book a seat");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeatureWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString().contains("http://ads.news.local/landing/a001"));
        AppLauncher.settle(1000);
        boolean shown = false;
        for (NewsServer.Hit hit : servers.news.hits()) {
            shown |= "ads.news.local".equals(hit.host) && "/show/a001".equals(hit.path);
        }
        assertTrue(shown);
    }

    @Test
    public void aDownloadAdFetchesTheApkWithItsNotificationOffersTheInstallAndLearnsItIsInstalled() {
        AdItemView ad = adOf(shownText(main.getWindow().getDecorView(), "Harbour Guide: the app for the coast"));
        assertEquals("立即下载", ad.actionView.getText().toString());
        ad.actionView.performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals("Harbour Guide: the app for the coast", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TITLE));

        AppLauncher.settle(3000);
        File apk = new File(AppInstallManager.downloadDir, APK_MD5 + ".apk");
        assertEquals(APK_MD5, FileHasher.md5Hex(apk));
        assertEquals("安装", ad.actionView.getText().toString());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // The system tells the manifest's receiver that the package was installed.
        new AppChangeReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.harbourguide")));
        assertEquals("打开", ad.actionView.getText().toString());
    }

    /** The ad bar (name, progress and action) the strategy bound to the row of the title. */
    private static AdItemView adOf(View title) {
        View row = title;
        while (!(row.getTag(R.id.item_wrapper_ad) instanceof AdItemView)) {
            row = (View) row.getParent();
        }
        return (AdItemView) row.getTag(R.id.item_wrapper_ad);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
