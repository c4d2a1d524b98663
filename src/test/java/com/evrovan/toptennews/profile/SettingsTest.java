package com.evrovan.toptennews.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.Services.MsgPullService;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.utils.prefs.PrefsManager;
import com.evrovan.udp.push.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 29, from the profile tab of the launched app: the settings screen's font size, data-usage
 * mode, cache cleaning, user agreement, and the push and top-news switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppServers servers = new AppServers();
    private Activity main;
    private int dataUsageMode;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        dataUsageMode = CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE);
    }

    @After
    public void restore() {
        SkinBinder.setFont(SkinBinder.FontSize.FONT_NORMAL);
        CloudConfig.setValue(CloudConfigKey.DATA_USAGE_MODE, dataUsageMode);
        PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Push_Enable, true);
        PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Top_Notify, true);
        servers.stop();
    }

    @Test
    public void settingsChangeFontDataUsageCacheAndSwitches() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.cache"))) {
            out.write(new byte[3000]);
        }
        Screens.tab(main, "我的");
        main.findViewById(R.id.setting_layout).performClick();
        Activity settings = Screen.open(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
        TextView cacheSize = (TextView) settings.findViewById(R.id.cache_size);
        assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().endsWith("K"));

        settings.findViewById(R.id.font_size).performClick();
        choose(R.id.font_mode_large);
        assertEquals(SkinBinder.FontSize.FONT_LARGE, SkinBinder.getFont());
        assertEquals("大", ((TextView) settings.findViewById(R.id.font_mode_text)).getText().toString());

        settings.findViewById(R.id.wifi_wrapper).performClick();
        choose(R.id.no_pic_mode);
        assertEquals("无图模式", ((TextView) settings.findViewById(R.id.data_usage_mode_text)).getText().toString());

        settings.findViewById(R.id.cache_clean).performClick();
        AppLauncher.settle(1500);
        assertEquals("0B", cacheSize.getText().toString());

        // Push off: confirmed in the dialog, the push SDK's own switch is off.
        settings.findViewById(R.id.push_wrapper).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.warning_close_push_text),
                ((TextView) confirm.findViewById(R.id.warning_text)).getText().toString());
        choose(R.id.ok);
        assertFalse(((CompoundButton) settings.findViewById(R.id.is_push_enable)).isChecked());
        assertFalse(Utils.isPushEnabled(settings));

        // Top news off, then on again: each reaches the pull service.
        settings.findViewById(R.id.topnews_wrapper).performClick();
        choose(R.id.ok);
        assertEquals("com.evrovan.todayread.pullservice.topnews.disable", startedService(settings).getAction());
        settings.findViewById(R.id.topnews_wrapper).performClick();
        assertEquals("com.evrovan.todayread.pullservice.topnews.enable", startedService(settings).getAction());
        assertTrue(((CompoundButton) settings.findViewById(R.id.is_top_enable)).isChecked());

        settings.findViewById(R.id.user_protocol).performClick();
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        Activity page = Screen.open(NormalWebActivity.class, agreement);
        AppLauncher.settle(500);
        assertEquals("http://agreement.example/user_agreement.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.normal_webview)).getLastLoadedUrl());
    }

    /** Taps a button of the dialog shown, once it has appeared, and lets it close. */
    private static void choose(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.drawFrames(dialog.getWindow().getDecorView(), 20);
        dialog.findViewById(id).performClick();
        Screens.drawFrames(dialog.getWindow().getDecorView(), 20);
    }

    /** The last start the pull service got. */
    private static Intent startedService(Activity activity) {
        Intent last = null;
        for (Intent intent = shadowOf(activity).getNextStartedService(); intent != null;
                intent = shadowOf(activity).getNextStartedService()) {
            if (MsgPullService.class.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        return last;
    }
}
