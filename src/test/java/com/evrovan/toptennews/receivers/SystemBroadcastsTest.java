package com.evrovan.toptennews.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.level.LevelManager;
import com.evrovan.toptennews.main.BatteryMonitor;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.video.impl.VideoPlayer;
import com.evrovan.toptennews.video.impl.VideoPlayerController;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Job 41: system broadcasts as Android delivers them reach the app's receivers and what they feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemBroadcastsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SeNewsApplication.setAppContext(app);
        ScreenUtils.setContext(app);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void movingToWifiReachesTheVideoPlayerAndClearsTheMobilePlayChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app);
        View root = activity.getLayoutInflater().inflate(R.layout.video_player_layout, null).findViewById(R.id.player_root);
        new VideoPlayerController(root, null, null).bindPlayer(new VideoPlayer(0));
        ItemStore.getInstance().setBoolean(ItemStore.ItemKey.PlayOnMobileNetwork, true);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ItemStore.getInstance().getBoolean(ItemStore.ItemKey.PlayOnMobileNetwork));
    }

    @Test
    public void anInstalledPackageIsRecordedAndARemovedOneForgotten() {
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(AppInstallManager.getInstance().isIgnored("com.example.game"));
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertFalse(AppInstallManager.getInstance().isIgnored("com.example.game"));
    }

    /**
     * Hands a package broadcast to the manifest receivers its filter matches. (Robolectric's
     * sendBroadcast drops the manifest filters' data scheme, so it would deliver no intent with data.)
     */
    private void deliver(Intent intent) {
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertTrue(receivers.get(0) instanceof AppChangeReceiver);
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTimeTickStampsTheServiceCheck() {
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Check_Service, 0L);
        ServiceGuard.register(app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Check_Service) < 60000);
    }

    @Test
    public void aBatteryChangeSetsTheLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BatteryMonitor.registerBatteryReceiver(activity);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, LevelManager.getLevel());
        BatteryMonitor.unregisterBatteryReceiver(activity);
    }
}
