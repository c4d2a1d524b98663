package com.evrovan.toptennews.newslist;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.newslist.view.NewsRefreshLayout;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "browse a category feed, refresh and load more", on the home tab of the launched app: pull
 * to refresh, paging at the end of the list, the cache without the server, an empty category.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = launch();
    }

    @After
    public void stopServers() {
        if (servers.news != null) {
            servers.stop();
        }
    }

    @Test
    public void pullRefreshesWithTipAndTheEndLoadsTheNextPage() {
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        assertEquals(20, list.getAdapter().getCount());
        int refreshes = listRequests("up", "推荐").size();
        pullDown((NewsRefreshLayout) list.getParent().getParent());
        assertEquals(refreshes + 1, listRequests("up", "推荐").size());
        assertTrue(shows("为你推荐了20条新内容"));

        list.setSelection(list.getCount() - 1);
        int count = list.getAdapter().getCount();
        for (int i = 0; i < 100 && list.getAdapter().getCount() == count; i++) {
            AppLauncher.settle(100);
        }
        // The server pages from the index of the last item the app holds.
        List<NewsServer.Hit> loads = listRequests("down", "推荐");
        assertEquals("20", loads.get(loads.size() - 1).query.get("lastindex"));
        NewsItem last = (NewsItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("Fishing fleet reports a good season", last.title);
    }

    @Test
    public void eachPullOnAnotherCategoryRefreshesItAndEnds() {
        Screen.selectCategory(main, "军事");
        NewsRefreshLayout refresh = shown(shown(main.getWindow().getDecorView(), NewsContainerLayout.class).getCurrentView(), NewsRefreshLayout.class);
        int refreshes = listRequests("up", "军事").size();
        for (int pull = 1; pull <= 2; pull++) {
            int expected = refreshes + pull;
            Screen.pullDown(refresh);
            assertTrue(Screen.settleUntil(() -> listRequests("up", "军事").size() == expected, 5000));
            // The refresh ends and the header closes, ready for the next pull.
            assertTrue(Screen.settleUntil(() -> !refresh.isRefreshing() && refresh.getHeaderView().getHeight() == 0, 5000));
        }
    }

    @Test
    public void withoutTheServerARefreshEndsAndTheItemsStay() {
        servers.stop();
        servers.news = null;
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        NewsRefreshLayout refresh = (NewsRefreshLayout) list.getParent().getParent();
        pullDown(refresh);
        for (int i = 0; i < 100 && refresh.isRefreshing(); i++) {
            AppLauncher.settle(50);
        }
        assertFalse(refresh.isRefreshing());
        assertTrue(pageTexts().contains("River ferry resumes after bridge repairs"));
    }

    @Test
    public void aRelaunchWithoutTheServerShowsTheItemsAgain() {
        main.finish();
        servers.stop();
        servers.news = null;
        main = launch();
        assertTrue(pageTexts().contains("River ferry resumes after bridge repairs"));
    }

    @Test
    public void aCategoryWithNoItemsShowsTheEmptyView() {
        ((View) shownText(main.getWindow().getDecorView(), "财经").getParent()).performClick();
        scrollFrames(main, 60);
        assertEquals("[暂无内容，点击刷新]", pageTexts().toString());
    }

    /** Whether the page shows the text within a few seconds (a tip shows for a moment only). */
    private boolean shows(String text) {
        for (int i = 0; i < 200 && !pageTexts().contains(text); i++) {
            AppLauncher.settle(50);
        }
        return pageTexts().contains(text);
    }

    private List<String> pageTexts() {
        View page = shown(main.getWindow().getDecorView(), NewsContainerLayout.class).getCurrentView();
        return texts(page);
    }

    /** Runs frames of the pager's scroll animation, which a device's drawing of each frame runs. */
    private static void scrollFrames(Activity activity, int frames) {
        View pager = shown(activity.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        for (int i = 0; i < frames; i++) {
            pager.computeScroll();
            AppLauncher.settle(16);
        }
    }

    private Activity launch() {
        return new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The list requests for the category in the given mode. */
    private List<NewsServer.Hit> listRequests(String mode, String category) {
        List<NewsServer.Hit> out = new ArrayList<>();
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith("/getlist") && mode.equals(hit.query.get("mode")) && category.equals(hit.query.get("b"))) {
                out.add(hit);
            }
        }
        return out;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 600; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        AppLauncher.settle(50);
    }
}
