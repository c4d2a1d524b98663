package com.evrovan.toptennews.localdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.recycle.ApiConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Favourites and banned urls kept in the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsDaoTest {

    @Before
    public void setUp() {
        SeNewsApplication.setAppContext(RuntimeEnvironment.getApplication());
        // Each test gets its own database file, so the helper of an earlier test is dropped.
        NewsDbHelper.instance = null;
    }

    @Test
    public void favoriteIsStoredOnceReadBackAndRemoved() throws Exception {
        assertNull(NewsDao.loadFavorites());
        NewsItem item = ApiConfig.parseItem("推荐", new JSONObject().put("title", "Kept")
                .put("url", "http://news.example/kept").put("type", "hot"));

        NewsDao.addFavorite("推荐", item);
        NewsDao.addFavorite("推荐", item);
        List<NewsItem> favorites = NewsDao.loadFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Kept", favorites.get(0).title);
        assertEquals("http://news.example/kept", favorites.get(0).url);
        assertTrue(favorites.get(0).topped);

        NewsDao.removeFavorite(NewsDao.getUrlKey(item));
        assertNull(NewsDao.loadFavorites());
    }

    @Test
    public void bannedUrlsAreReadBack() {
        assertNull(NewsDao.loadHateUrls());
        NewsDao.addHateUrl("http://news.example/one");
        NewsDao.addHateUrl("http://news.example/two");
        NewsDao.addHateUrl("http://news.example/one");

        Set<String> expected = new HashSet<>();
        expected.add("http://news.example/one");
        expected.add("http://news.example/two");
        assertEquals(expected, NewsDao.loadHateUrls());
    }

    @Test
    public void localChannelNewsIsReadBackForItsCity() throws Exception {
        // The channels as the app's start sets them: the local channel stands for 北京.
        ChannelManager.getInstance().setChannels(CategoryManager.getCategoriesForDisplay());
        JSONObject json = new JSONObject().put("title", "Local").put("url", "http://news.example/local")
                .put("type", "hot").put("request_time", 1000).put("publish_time", 900);

        AsyncDbOps.uploadJsonList("本地", Collections.singletonList(json));
        List<NewsItem> local = NewsDao.loadNews(20, null, "本地");
        assertEquals(1, local.size());
        assertEquals("Local", local.get(0).title);
    }
}
