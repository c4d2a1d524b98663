package com.evrovan.toptennews.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.profile.ProfileActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "update the app": settings' "check update" in the launched app asks the upgrade service
 * with the app's version (1.0); the server's build decides the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final AppServers servers = new AppServers();
    private Activity settings;

    @Before
    public void openSettings() throws IOException {
        servers.start();
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        View tab = text(main.getWindow().getDecorView(), "我的");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        AppLauncher.settle(3000);
        main.findViewById(R.id.setting_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        settings = Screen.open(ProfileActivity.class, next);
    }

    @After
    public void stopServers() {
        UpdateManager.getInstance().cancelDownload();
        servers.stop();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithItsNotificationAndInstalled() {
        Dialog dialog = checkUpdate();
        assertEquals("1. Faster feed loading\n2. Pictures can be saved from every gallery",
                ((TextView) dialog.findViewById(R.id.change_log)).getText().toString());
        dialog.findViewById(R.id.confirm_update).performClick();
        assertNotNull(notifications().getNotification(R.id.notification_update_id));

        AppLauncher.settle(3000);
        File apk = new File(AppInstallManager.downloadDir, "update_1.1.apk");
        assertTrue(apk.isFile());
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        assertNull(notifications().getNotification(R.id.notification_update_id));
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionSaysSo() {
        servers.news.downloads.publish("1.0", "The build the app has");
        checkUpdate();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("已是最新版本", ((TextView) shown.findViewById(R.id.update_info)).getText().toString());
    }

    @Test
    public void aFileThatDoesNotMatchTheAnnouncedMd5IsNotInstalled() {
        Dialog dialog = checkUpdate();
        // The file on the server is replaced by another build after the answer named its MD5.
        servers.news.downloads.publish("1.2", "A later build");
        dialog.findViewById(R.id.confirm_update).performClick();
        AppLauncher.settle(3000);
        assertEquals("下载文件md5不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** Taps "check update" and waits for the answer; returns the dialog then showing. */
    private Dialog checkUpdate() {
        View check = settings.findViewById(R.id.check_update);
        check.performClick();
        AppLauncher.settle(1500);
        return ShadowDialog.getLatestDialog();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
