package com.evrovan.toptennews.newslist;

import static com.evrovan.toptennews.start.Screen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.dialog.HateDialog;
import com.evrovan.toptennews.base.ui.popupwindow.HatePopup;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Job "not interested", on the home feed of the launched app: the ✕ of a row opens the reasons,
 * a reason sent to the server takes the row out of the list and keeps its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class NotInterestedTest {
    private static final String URL = "http://news.local/article/d001";
    private static final String URL_WITHOUT_REASONS = "http://news.local/article/d002";
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        servers.start();
        // A finger on the screen: the windows are in touch mode, so no list row starts selected.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServers() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        servers.stop();
    }

    @Test
    public void aReasonSendsTheBanAndTheRowLeaves() {
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        View row = row(list, URL);
        row.findViewById(R.id.news_ban_btn).performClick();
        AppLauncher.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HateDialog);
        TextView reason = text(dialog.getWindow().getDecorView(), "Seen it before");
        reason.performClick();
        TextView button = (TextView) dialog.findViewById(R.id.hate_btn);
        assertEquals("确定屏蔽", button.getText().toString());
        button.performClick();
        AppLauncher.settle(1500);

        assertEquals("Seen it before|推荐", servers.news.bans.reasonsFor(URL));
        assertEquals(null, row(list, URL));
        assertTrue(NewsDao.loadHateUrls().contains(URL));
    }

    @Test
    public void withoutReasonsThePopupBansAtOnce() {
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        row(list, URL_WITHOUT_REASONS).findViewById(R.id.news_ban_btn).performClick();
        AppLauncher.settle(300);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof HatePopup && popup.isShowing());
        popup.getContentView().performClick();
        AppLauncher.settle(1500);

        assertFalse(popup.isShowing());
        assertEquals("|推荐", servers.news.bans.reasonsFor(URL_WITHOUT_REASONS));
        assertEquals(null, row(list, URL_WITHOUT_REASONS));
    }

    /** The row showing the item with the given URL, or null when the list holds none. */
    private static View row(NewsListView list, String url) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object item = child.getTag(R.id.news_list_item_tag_info);
            if (item instanceof NewsItem && url.equals(((NewsItem) item).url) && child.isShown()) {
                return child;
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            assertFalse(item instanceof NewsItem && url.equals(((NewsItem) item).url));
        }
        return null;
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
