package com.evrovan.toptennews.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "choose a city for the local channel", from the home tab of the launched app: the local
 * feed's city row opens SelectCityActivity; the picked city comes back in result 2, is saved with
 * the channel, and the local feed asks for that city's news.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Screen.selectCategory(main, "北京");
    }

    @After
    public void stopServers() {
        // The app keeps its channels for the whole run: the next test starts from 北京 again.
        ChannelManager.getInstance().getChannel("本地").setLocalCity("北京");
        ApiConfig.getInstance().resetLocal("本地", "北京");
        servers.stop();
    }

    @Test
    public void aPickedCityIsSavedAndTheLocalFeedShowsIt() {
        assertTrue(page().contains("Beijing subway opens a new line"));
        Activity cities = openCities();
        Screen.tap(scrolledTo(cities, "重庆"));
        assertEquals(2, shadowOf(cities).getResultCode());
        assertTrue(cities.isFinishing());
        Screen.returnResult(main, cities);

        assertTrue(Screen.settleUntil(() -> page().contains("Chongqing hot pot festival returns"), 5000));
        assertFalse(page().contains("Beijing subway opens a new line"));
        assertTrue(cityRequested("地方.重庆市"));
        assertTrue(Screen.texts(main.findViewById(R.id.category_tabar)).contains("重庆"));
        assertTrue(Screen.settleUntil(() -> "重庆".equals(savedLocalChannel().getDisplayName()), 3000));
    }

    @Test
    public void backWithoutAPickKeepsTheCity() {
        Activity cities = openCities();
        cities.findViewById(R.id.select_city_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
        Screen.returnResult(main, cities);
        assertTrue(Screen.texts(main.findViewById(R.id.category_tabar)).contains("北京"));
        assertFalse(cityRequested("地方.重庆市"));
        assertEquals("北京", savedLocalChannel().getDisplayName());
    }

    private Activity openCities() {
        Screen.tap(Screen.shownText(main.findViewById(R.id.news_container), "切换城市"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), intent.getComponent().getClassName());
        return Screen.open(SelectCityActivity.class, intent);
    }

    /** Scrolls the city list down until the city's row shows. */
    private static View scrolledTo(Activity cities, String city) {
        ListView list = cities.findViewById(R.id.city_list);
        for (int i = 0; i < list.getCount() && Screen.shownText(list, city) == null; i++) {
            list.setSelection(i);
            AppLauncher.settle(20);
        }
        return Screen.shownText(list, city);
    }

    private java.util.List<String> page() {
        return Screen.texts(((NewsContainerLayout) main.findViewById(R.id.news_container)).getCurrentView());
    }

    /** The local channel as the app reads it back from its store. */
    private static Channel savedLocalChannel() {
        for (Channel channel : CategoryManager.getCategoriesForDisplay()) {
            if ("本地".equals(channel.getName())) {
                return channel;
            }
        }
        throw new AssertionError("no local channel stored");
    }

    private boolean cityRequested(String list) {
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith("/getlist") && list.equals(hit.query.get("b"))) {
                return true;
            }
        }
        return false;
    }
}
