package com.evrovan.toptennews.base.domain;

import static org.junit.Assert.assertEquals;

import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.localdata.NewsDbHelper;
import com.evrovan.toptennews.main.SeNewsApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Endpoints the server overrides: an override is used, saved and loaded again; an entry the
 * server leaves empty keeps its address. Nothing here connects anywhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DomainConfigTest {

    @Test
    public void serverOverrideIsAppliedPersistedAndEmptyEntryKept() throws Exception {
        SeNewsApplication.setAppContext(RuntimeEnvironment.getApplication());
        NewsDbHelper.instance = null;
        // A fresh start's table: overrides left by earlier tests in this JVM are dropped.
        DomainConfig.init();
        String defaultList = DomainConfig.getDomain(6);

        DomainConfig.applyServerConfig(new JSONObject().put("svr_cfg", new JSONObject()
                .put("ch_list", "api.override.example/getchlist").put("feed_list", "")));

        assertEquals("api.override.example/getchlist", DomainConfig.getDomain(4));
        assertEquals(defaultList, DomainConfig.getDomain(6));
        assertEquals("api.override.example/getchlist", NewsDao.getDomain(4));
        assertEquals("", NewsDao.getDomain(6));

        // A stored override survives into the next start's table.
        NewsDao.saveDomain(4, "api.saved.example/getchlist");
        DomainConfig.init();
        assertEquals("api.saved.example/getchlist", DomainConfig.getDomain(4));
        assertEquals(defaultList, DomainConfig.getDomain(6));
    }
}
