package com.evrovan.toptennews.detail.specialtopic;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.view.TitledTextView;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "open a special topic": the topic row of the 历史 feed opens TopicActivity with the topic's list. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    private final AppServers servers = new AppServers();

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void theTopicRowOpensTheTopicWithItsGroupedList() throws IOException {
        servers.start();
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((View) shownText(main.getWindow().getDecorView(), "历史").getParent()).performClick();
        View pager = shown(main.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppLauncher.settle(16);
        }
        View page = shown(main.getWindow().getDecorView(), NewsContainerLayout.class).getCurrentView();
        NewsListView list = shown(page, NewsListView.class);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppLauncher.settle(300);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag(R.id.news_list_item_tag_info);
            if (item instanceof NewsItem && "Town history week".equals(((NewsItem) item).title)) {
                row = list.getChildAt(i);
            }
        }
        // The list's scrolling ends before the next screen's setup runs the looper.
        AppLauncher.settle(2000);
        row.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        TopicActivity topic = Screen.open(TopicActivity.class, next);
        ListView topicList = topic.findViewById(R.id.topic_news_list);
        for (int i = 0; i < 50 && topicList.getAdapter().getCount() < 6; i++) {
            AppLauncher.settle(100);
        }
        AppLauncher.settle(200);
        // The header sets no colour or size for its summary, which then takes the view's own.
        TitledTextView brief = topic.findViewById(R.id.brief);
        Spanned summary = (Spanned) brief.getText();
        int at = summary.toString().indexOf("Talks, tours");
        assertEquals(brief.getCurrentTextColor(), summary.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals((int) brief.getTextSize(), summary.getSpans(at, at + 1, AbsoluteSizeSpan.class)[0].getSize());
        List<String> texts = texts(topicList);
        topicList.setSelection(topicList.getAdapter().getCount() - 1);
        AppLauncher.settle(300);
        texts.addAll(texts(topicList));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Town history week", "Buildings",
                "Old mill turned into a museum", "The story of the town clock", "Finds", "Letters from 1890 found in attic")));
        NewsServer.Hit asked = null;
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith("/getcontent")) {
                asked = hit;
            }
        }
        assertEquals("special", asked.query.get("type"));
        assertEquals("http://news.local/topic/t001", asked.query.get("url"));
    }
}
