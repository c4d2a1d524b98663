package com.evrovan.toptennews.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "open the joke 'more' list", from the home tab of the launched app: once a joke item of a
 * feed was read, its row (bound again as the list scrolls) offers "view more", which opens NewsCategoryContentActivity with the
 * joke category's list.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCategoryContentTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Screen.selectCategory(main, "娱乐");
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void viewMoreOfAReadJokeOpensTheJokeList() {
        View feed = ((NewsContainerLayout) main.findViewById(R.id.news_container)).getCurrentView();
        NewsListView list = Screen.shown(feed, NewsListView.class);
        list.setSelection(list.getCount() - 1);
        AppLauncher.settle(500);
        Screen.tap(Screen.shownText(feed, "A joke from the comedy desk"));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals("http://news.local/article/d044", article.getStringExtra("url"));
        // Back on the list, scrolled up and down again, the read joke's row offers more jokes.
        list.setSelection(0);
        AppLauncher.settle(600);
        list.setSelection(list.getCount() - 1);
        assertTrue(Screen.settleUntil(() -> Screen.shownText(feed, "查看更多段子") != null, 3000));

        Screen.tap(Screen.shownText(feed, "查看更多段子"));
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsCategoryContentActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("笑话", more.getStringExtra("category"));
        Activity jokes = Screen.open(NewsCategoryContentActivity.class, more);
        View page = jokes.getWindow().getDecorView();
        assertTrue(Screen.settleUntil(() -> Screen.texts(page).contains("Why did the ferry blush? It saw the harbour's bottom."), 5000));
        assertEquals("笑话", ((TextView) jokes.findViewById(R.id.title_tv)).getText().toString());
    }
}
