package com.evrovan.toptennews.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "read-task counter and floating pendant", on the home tab of the launched app: the counter
 * on the category bar shows what the server counts still to read today, and the pendant it offers
 * opens its page in YKWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTaskCounterTest {
    private final AppServers servers = new AppServers();

    @Before
    public void startServers() throws IOException {
        servers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void theCounterShowsAndThePendantOpensItsPage() {
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        View home = main.getWindow().getDecorView();
        // Nothing read yet today: the whole day's task of five is left.
        TextView counter = (TextView) home.findViewById(R.id.read_task_tv);
        assertTrue(counter.isShown());
        assertEquals("5", counter.getText().toString());

        View pendant = home.findViewById(R.id.floating_pendant);
        assertTrue(pendant.isShown());
        pendant.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(YKWebActivity.class.getName(), started.getComponent().getClassName());
        // Its progress bar animates for as long as the page shows: the screen is run frame by frame.
        AppLauncher.quiet();
        YKWebActivity page = Robolectric.buildActivity(YKWebActivity.class, started).create().start().resume().get();
        AppLauncher.settle(300);
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + servers.news.port() + "/h5/pendant.html?"));
    }
}
