package com.evrovan.toptennews.detail.video;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.Screens;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job "open a video detail page": a video row of the home tab opens VideoDetailActivity, which
 * plays the video and lists the related videos the server gives; a related video plays in the
 * same page, and one that can't be loaded shows the load error; watched to three quarters by a
 * logged-in user, it shows the gold it earned.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    private static final String FERRY = "Ferry crossing filmed from the bridge";

    private final AppServers servers = new AppServers();
    private VideoDetailActivity detail;

    @Before
    public void openFromTheHomeTab() throws IOException {
        servers.start();
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The media host answers the ferry video only: 65 s of it.
        ShadowMediaMetadataRetriever.addMetadata("http://media.news.local/video/v101.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The 头条 category, scrolled down to its video row, which the user taps.
        View decor = main.getWindow().getDecorView();
        ((View) shownText(decor, "头条").getParent()).performClick();
        ViewPager pager = shown(decor, ViewPager.class);
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppLauncher.settle(16);
        }
        ListView list = shown(shown(decor, NewsContainerLayout.class).getCurrentView(), ListView.class);
        list.setSelection(list.getCount() - 1);
        AppLauncher.settle(500);
        View row = shownText(decor, FERRY);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        detail = Screen.open(VideoDetailActivity.class, next);
        AppLauncher.settle(2500);
    }

    @After
    public void stopServers() {
        Screens.logOut();
        servers.stop();
    }

    @Test
    public void aVideoRowOpensTheDetailPageThatPlaysItWithRelatedVideos() {
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertEquals(FERRY, detail.getPlayerHost().getCurrentArticle().title);
        assertTrue(shown.contains(FERRY));
        assertTrue(shown.contains("560次播放"));
        // Playing: the bar shows the length and a position past the start.
        assertEquals("01:05", ((TextView) detail.findViewById(R.id.bottom_duration)).getText().toString());
        assertNotEquals("00:00", ((TextView) detail.findViewById(R.id.current_pos)).getText().toString());
        assertFalse(shown.contains("视频加载失败"));
        int related = shown.indexOf("相关视频");
        assertEquals("Harbour seals return to the north pier", shown.get(related + 1));
        assertTrue(shown.contains("Night market stalls from above"));
        assertEquals(1, servers.news.videos.plays("http://news.local/video/v101"));
    }

    @Test
    public void loggedInWatchingThreeQuartersShowsTheGoldEarned() throws Exception {
        Screens.logIn();
        // The user watches on past 75 % of the 65 s.
        assertTrue(Screen.settleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));

        TextView gold = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.effective_read_gold_num);
        assertEquals("+10金币", gold.getText().toString());
        assertEquals("2", servers.news.hits().stream().filter(h -> h.path.endsWith("/usercenter/readings"))
                .findFirst().get().query.get("type"));
    }

    @Test
    public void aRelatedVideoPlaysInThePageAndOneThatFailsShowsTheLoadError() {
        View row = shownText(detail.getWindow().getDecorView(), "How the old clock tower is wound each week");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppLauncher.settle(1500);

        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("How the old clock tower is wound each week", detail.getPlayerHost().getCurrentArticle().title);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("视频加载失败"));
        assertEquals(1, servers.news.videos.plays("http://news.local/video/v002"));
    }
}
