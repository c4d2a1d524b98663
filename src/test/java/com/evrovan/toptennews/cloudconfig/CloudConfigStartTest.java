package com.evrovan.toptennews.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "a startup config from the server sets a domain override that the next request uses". */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigStartTest {
    private final AppServers servers = new AppServers();

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void startupConfigThroughTheGatewayMovesTheNextListRequest() throws IOException {
        servers.start();
        new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        List<NewsServer.Hit> hits = servers.news.hits();
        int config = -1;
        int list = -1;
        for (int i = 0; i < hits.size(); i++) {
            if (config < 0 && hits.get(i).path.equals("/appcfg")) {
                config = i;
            } else if (list < 0 && hits.get(i).path.endsWith("/getlist")) {
                list = i;
            }
        }
        // The config request reached the server only through the encrypting gateway.
        assertEquals(hits.toString(), "config.newsapp.example", hits.get(config).host);
        assertTrue(hits.toString(), config >= 0 && list > config);
        assertEquals("/v2/discover_agent/getlist", hits.get(list).path);
    }
}
