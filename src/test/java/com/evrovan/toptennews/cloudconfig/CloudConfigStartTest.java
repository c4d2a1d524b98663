package com.evrovan.toptennews.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.category.categorybar.CategoryTabItem;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.stub.NewsServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "startup and cloud configuration": the startup config from the server sets a domain
 * override that the next request uses, and its startup actions act on the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigStartTest {
    private final AppServers servers = new AppServers();

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void startupConfigThroughTheGatewayMovesTheNextListRequestAndSwitchesTheChannel() throws Exception {
        servers.start();
        servers.news.publishStartup(new JSONObject().put("action", "switch").put("goto", "军事"));
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        List<NewsServer.Hit> hits = servers.news.hits();
        int config = -1;
        int list = -1;
        int ping = -1;
        for (int i = 0; i < hits.size(); i++) {
            if (config < 0 && hits.get(i).path.equals("/appcfg")) {
                config = i;
            } else if (list < 0 && hits.get(i).path.endsWith("/getlist")) {
                list = i;
            } else if (config >= 0 && hits.get(i).path.equals("/pv.gif")) {
                ping = i;
            }
        }
        // The config request reached the server only through the encrypting gateway.
        assertEquals(hits.toString(), "config.newsapp.example", hits.get(config).host);
        assertTrue(hits.toString(), config >= 0 && list > config);
        assertEquals("/v2/discover_agent/getlist", hits.get(list).path);
        // A later pingback carries the config's lab number as simu, not as its data source.
        assertEquals("1000", hits.get(ping).query.get("simu"));

        // The startup action's channel is the page shown and the current tab of the bar.
        Screen.runPagerScroll(main);
        View page = ((NewsContainerLayout) main.findViewById(R.id.news_container)).getCurrentView();
        assertTrue(Screen.texts(page).contains("Coast guard drill at the harbour"));
        CategoryTabItem tab = (CategoryTabItem) Screen.shownText(main.findViewById(R.id.category_tabar), "军事");
        assertTrue(tab.isCurrent());
    }
}
