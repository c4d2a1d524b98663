package com.evrovan.toptennews.detail;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.beauty.BeautyDetailActivity;
import com.evrovan.toptennews.detail.beauty.BeautyTagDetailActivity;
import com.evrovan.toptennews.detail.joke.JokePicsActivity;
import com.evrovan.toptennews.detail.pickcollection.PicturesActivity;
import com.evrovan.toptennews.detail.web.PicturePagerActivity;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "view picture galleries and save pictures", from the feed of the launched app: the
 * pictures come from the server's image host through the image pipeline; a saved picture goes to
 * the pictures folder and, once the media store has scanned it, the saved toast shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final AppServers servers = new AppServers();
    private Activity main;

    @Before
    public void coldStart() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aBeautyRowOpensItsGalleryWhosePagesSwipeAndAPictureIsSaved() {
        Activity gallery = openRow("美女", "Harbour cats in the sun");
        assertEquals(BeautyDetailActivity.class, gallery.getClass());
        assertEquals("1/3", text(gallery, R.id.txt));

        swipeLeft((ViewPager) gallery.findViewById(R.id.vp));
        assertEquals("2/3", text(gallery, R.id.txt));

        gallery.findViewById(R.id.save_pic).performClick();
        AppLauncher.settle(1500);
        assertEquals("已保存至手机", ShadowToast.getTextOfLatestToast());
        File[] saved = StorageUtils.getPicsDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        // The same picture again is found in the media store and not scanned twice.
        gallery.findViewById(R.id.save_pic).performClick();
        AppLauncher.settle(1500);
        assertEquals("图片已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureCollectionRowShowsTheServersPicturesWithTheirCaptions() {
        View row = shownText(openTab("图集"), "A morning on the harbour in pictures");
        while (row.findViewById(R.id.scrollview) == null) {
            row = (View) row.getParent();
        }
        // Each picture of the row is as wide as the screen less 30dp, whatever the screen's height.
        float width = main.getResources().getDisplayMetrics().widthPixels - 30 * main.getResources().getDisplayMetrics().density;
        assertEquals(width, ((ViewGroup) row.findViewById(R.id.scrollview)).getChildAt(0).getLayoutParams().width, 1);
        Activity gallery = openRow("图集", "A morning on the harbour in pictures");
        assertEquals(PicturesActivity.class, gallery.getClass());
        Screen.settleUntil(() -> !text(gallery, R.id.pic_info_count).isEmpty(), 10000);
        assertEquals("1/3", text(gallery, R.id.pic_info_count));
        assertEquals("The harbour at dawn", text(gallery, R.id.pic_info_text));
    }

    @Test
    public void theArticlePagesClickOnAPictureOpensThePicturePagerAtThatPicture() {
        Activity article = openRow("军事", "Navy ships open to visitors");
        JsBridge page = (JsBridge) shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("App");
        page.SendMessage("requestData", "{\"status\":\"ok\"}");
        Screen.settleUntil(() -> ((WebActivity) article).getRelatedNewsArray() != null, 10000);
        page.SendMessage("onClickImage", "{\"url\":\"" + ((WebActivity) article).getRelatedNewsArray().optJSONObject(1).optString("url") + "\",\"pos\":[0,0,0,0]}");
        AppLauncher.settle(500);
        Intent next = shadowOf(article).getNextStartedActivity();
        Activity pager = Screen.open(activityClass(next), next);
        assertEquals(PicturePagerActivity.class, pager.getClass());
        assertEquals("2/2", text(pager, R.id.txt));
    }

    @Test
    public void aJokeRowsPictureOpensTheJokePicturesAtThatPicture() {
        Activity jokes = Screen.open(NewsCategoryContentActivity.class,
                new Intent(main, NewsCategoryContentActivity.class).putExtra("category", "笑话"));
        AppLauncher.settle(2000);
        View row = shownText(jokes.getWindow().getDecorView(), "The gull that read the tide table.");
        while (row.findViewById(R.id.joke_item_pics) == null) {
            row = (View) row.getParent();
        }
        ((ViewGroup) row.findViewById(R.id.joke_item_pics)).getChildAt(1).performClick();
        Intent next = shadowOf(jokes).getNextStartedActivity();
        Activity pics = Screen.open(activityClass(next), next);
        assertEquals(JokePicsActivity.class, pics.getClass());
        assertEquals("2/2", text(pics, R.id.text_index));
        assertTrue(next.getStringArrayExtra("urls")[1].endsWith("/img/480x640.png"));
    }

    @Test
    public void aBeautyRowsTagOpensThatTagsList() {
        shownText(openTab("美女"), "Cats").performClick();
        Activity tag = openNext();
        assertEquals(BeautyTagDetailActivity.class, tag.getClass());
        assertEquals("Cats", text(tag, R.id.title_tv));
        assertTrue(shownText(tag.getWindow().getDecorView(), "Harbour cats in the sun") != null);
    }

    /**
     * Tells the views of the window that it is visible to the user, as a device's window does
     * (under Robolectric the pages added to the pager never hear it, so their images would stay
     * unrequested).
     */
    private static void showWindow(View view) {
        view.onVisibilityAggregated(view.isShown());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showWindow(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Opens the category's tab, taps the row with the title and returns the screen it opens. */
    private Activity openRow(String category, String title) {
        View row = shownText(openTab(category), title);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return openNext();
    }

    /** Taps the category in the tab bar and returns the window once its list is shown. */
    private View openTab(String category) {
        ((View) shownText(main.getWindow().getDecorView(), category).getParent()).performClick();
        ViewPager tabs = shown(main.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < 60; i++) {
            tabs.computeScroll();
            AppLauncher.settle(16);
        }
        AppLauncher.settle(1000);
        return main.getWindow().getDecorView();
    }

    /** The screen the main screen started last, created and shown. */
    private Activity openNext() {
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity opened = Screen.open(activityClass(next), next);
        showWindow(opened.getWindow().getDecorView());
        AppLauncher.settle(2000);
        return opened;
    }

    /** A finger dragging the pager from right to left. */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, 100, 0));
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppLauncher.settle(16);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
