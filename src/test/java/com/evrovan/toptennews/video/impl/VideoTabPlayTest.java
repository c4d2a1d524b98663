package com.evrovan.toptennews.video.impl;

import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.video.player.PlayerStateListener.PlayerState;
import com.evrovan.toptennews.video.view.VideoHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job "watch the video tab and play inline", from the launched app: the video tab lists the
 * server's videos and a tap on a cover plays it in the list through the player the cloud flag
 * picks (the ijkplayer stand-in by default); a video that can't be loaded and a mobile network
 * without consent end where the player sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTabPlayTest {
    private static final String SEALS = "http://media.news.local/video/v001.mp4";

    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The media host answers the first video only: 90 s of it.
        ShadowMediaMetadataRetriever.addMetadata(SEALS, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aTappedCoverPlaysInTheList() {
        onWifi();
        List<String> listed = openVideoTab();
        assertTrue(listed.contains("Harbour seals return to the north pier"));
        assertTrue(listed.contains("1200次播放"));

        covers().get(0).performClick();
        AppLauncher.settle(2500);

        VideoPresenter player = ((VideoHost) main).getPlayerHost();
        assertEquals(PlayerState.Started, player.videoModel.getPlayerState());
        assertTrue(player.videoModel.getBufferedPercent() > 0);
        assertEquals("Harbour seals return to the north pier", player.getCurrentArticle().title);
        // The player lies over the cover, its bar showing the video's length.
        List<String> shown = texts(main.getWindow().getDecorView());
        assertFalse(shown.contains("1200次播放"));
        assertTrue(shown.contains("01:30"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, servers.news.videos.plays("http://news.local/video/v001"));
    }

    @Test
    public void aVideoThatFailsToLoadShowsTheLoadError() {
        onWifi();
        openVideoTab();
        covers().get(1).performClick();
        AppLauncher.settle(1500);

        assertEquals(PlayerState.Error, ((VideoHost) main).getPlayerHost().videoModel.getPlayerState());
        assertTrue(texts(main.getWindow().getDecorView()).contains("视频加载失败"));
    }

    @Test
    public void onMobileDataThePlayerAsksFirst() {
        openVideoTab();
        covers().get(0).performClick();
        AppLauncher.settle(1500);

        assertFalse(PlayerState.Started == ((VideoHost) main).getPlayerHost().videoModel.getPlayerState());
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("正在使用移动网络"));
        assertTrue(shown.contains("继续播放"));
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the video tab's indicator and returns the texts shown once its list has loaded. */
    private List<String> openVideoTab() {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabHost).getSpecByTag("video")).getIndicatorAsView().performClick();
        AppLauncher.settle(2500);
        return texts(main.getWindow().getDecorView());
    }

    /** The video covers shown in the list, top first. */
    private List<View> covers() {
        return shownWithId(main.getWindow().getDecorView(), R.id.img_area, new ArrayList<View>());
    }

    private static List<View> shownWithId(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownWithId(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }
}
