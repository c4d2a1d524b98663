package com.evrovan.toptennews.main;

import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs "cold start to the main tabs" and "use the main shell", from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTabStartTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void coldStartReachesFiveTabsAndTheHomeFeedOfItsFirstCategory() {
        assertTrue(main instanceof MainTabActivity);
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tabs itself. The server's tab config turns "mid" on.
        for (String tag : new String[] {"home", "video", "mid", "bonus", "profile"}) {
            assertNotNull(tag, shadowOf(tabHost).getSpecByTag(tag));
        }
        assertEquals(MainTabActivity.TAB_HOME, tabHost.getCurrentTabTag());
        List<String> texts = texts(main.getWindow().getDecorView());
        // The first items the server holds for the first category, 推荐.
        assertTrue(texts.toString(), texts.contains("River ferry resumes after bridge repairs"));
        assertTrue(texts.contains("City library opens late on weekdays"));
    }

    @Test
    public void backOnceShowsTheExitHintAndTwiceFinishes() {
        main.onBackPressed();
        AppLauncher.settle(100);
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
