package com.evrovan.toptennews.j;

import static com.evrovan.toptennews.start.Screen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: from the app's start the location SDK asks the location server, and the answer reaches the next feed request. */
@RunWith(RobolectricTestRunner.class)
public class LocationStartTest {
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
    public void theLocationOfTheStartReachesTheNextFeedRequest() {
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        LocationManager2.LocationInfo info = LocationManager2.getInstance(main).getLocationInfo();
        Screen.settleUntil(() -> info.valid, 5000);
        assertTrue(servers.location.locateRequests.get() > 0);
        assertEquals("海淀区", info.district);

        // A pull asks for the feed again.
        int before = servers.news.hits().size();
        Screen.pullDown((View) shown(main.getWindow().getDecorView(), NewsListView.class).getParent().getParent());
        Screen.settleUntil(() -> listRequestAfter(before) != null, 5000);
        NewsServer.Hit list = listRequestAfter(before);
        assertEquals(String.valueOf((long) (info.latitude * 100000)), list.query.get("lat"));
        assertEquals(String.valueOf((long) (info.longitude * 100000)), list.query.get("lon"));
    }

    /** The last feed list request the news server got after the first {@code from} requests. */
    private NewsServer.Hit listRequestAfter(int from) {
        List<NewsServer.Hit> hits = servers.news.hits();
        NewsServer.Hit list = null;
        for (NewsServer.Hit hit : hits.subList(from, hits.size())) {
            if (hit.path.endsWith("/getlist")) {
                list = hit;
            }
        }
        return list;
    }
}
