package com.evrovan.toptennews.detail.web;

import static com.evrovan.toptennews.start.Screen.shown;
import static com.evrovan.toptennews.start.Screen.shownText;
import static com.evrovan.toptennews.start.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.dialog.ActionDialog;
import com.evrovan.toptennews.comment.ui.CommentBar;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.jsbridge.NormalWebBridge;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job "open an article": a row of the launched app's feed opens WebActivity on the detail page;
 * the page's script (assets/local_pages/detail_page/detail.js), which a Robolectric WebView does
 * not run, is played through the bridge the app gives it: it asks for the content and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    private final AppServers servers = new AppServers();
    private WebActivity article;

    @Before
    public void openSecondRow() throws IOException {
        servers.start();
        Activity main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        NewsListView list = shown(main.getWindow().getDecorView(), NewsListView.class);
        // The refresh header finishes scrolling back before the next screen's setup runs the looper.
        AppLauncher.settle(2000);
        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // Shown on the screen, the window gets the focus.
        AppLauncher.quiet();
        article = Robolectric.buildActivity(WebActivity.class, next).setup().windowFocusChanged(true).get();
        AppLauncher.settle(200);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void theRowsArticleShowsWithRelatedNewsTagsAndCommentBar() throws JSONException {
        assertEquals("file:///android_asset/local_pages/detail_page/index.html", web().getLastLoadedUrl());
        JSONObject status = requestContent();
        assertEquals("finish", status.getString("status"));
        String content = render(status);

        assertTrue(content, content.contains("opens late on"));
        // The article's tags are links in its text and a row under it.
        assertTrue(content, content.contains("sogoutopten://tagsearch?key=library"));
        List<String> texts = texts(article.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("City library opens late on weekdays"));
        assertTrue(texts.toString(), texts.contains("library") && texts.contains("weekdays"));
        assertTrue(texts.toString(), texts.contains("相关新闻") && texts.contains("New cycle lanes planned along the harbour"));
        assertTrue(shown(article.getWindow().getDecorView(), CommentBar.class) != null);
        NewsServer.Hit asked = lastHit("/discover_agent/getcontent");
        assertEquals("http://news.local/article/d002", asked.query.get("url"));
    }

    @Test
    public void moreOffersTheActionsAndTheFontSizeReachesThePage() {
        requestContentAndRender();
        article.findViewById(R.id.more_btn).performClick();
        AppLauncher.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActionDialog && dialog.isShowing());
        List<String> entries = texts(dialog.getWindow().getDecorView());
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("朋友圈", "微信好友", "QQ好友", "QQ空间", "收藏", "举报", "夜间模式", "字体")));
        // (Night mode is switched off in this build: SkinBinder's modes are gated by its skinEnabled.)
        SkinBinder.FontSize font = SkinBinder.getFont();
        try {
            dialog.findViewById(R.id.btn_font).performClick();
            dialog.findViewById(R.id.font_mode_large).performClick();
            assertEquals("javascript:YKSendMessage('fontsize', \"[25]\")", web().getLastLoadedUrl());
        } finally {
            SkinBinder.setFont(font);
        }
    }

    @Test
    public void withoutTheServerTheErrorPageShowsAndRetryLoadsTheArticle() throws IOException, JSONException {
        servers.stop();
        assertEquals("error", requestContent().getString("status"));
        bridge().SendMessage("onLoadDataError");
        AppLauncher.settle(300);
        PopupWindow error = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(error != null && error.isShowing());
        assertTrue(texts(error.getContentView()).contains("页面加载失败，点击重试"));

        servers.start();
        error.getContentView().performClick();
        assertTrue(!error.isShowing());
        assertEquals("file:///android_asset/local_pages/detail_page/index.html", web().getLastLoadedUrl());
        JSONObject status = requestContent();
        assertEquals("finish", status.getString("status"));
        assertTrue(render(status).contains("opens late on"));
    }

    @Test
    public void aTagOpensItsSearchPageWhoseNewsOpensThatArticle() throws JSONException {
        requestContentAndRender();
        TextView tag = shownText(article.getWindow().getDecorView(), "library");
        tag.performClick();
        Intent search = shadowOf(article).getNextStartedActivity();
        NormalWebActivity page = Screen.open(NormalWebActivity.class, search);
        WebView pageView = page.findViewById(R.id.normal_webview);
        assertEquals("http://news.local/search?key=library", shadowOf(pageView).getLastLoadedUrl());
        assertEquals("library", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // The search page's script hands over the news item the user tapped.
        NormalWebBridge app = (NormalWebBridge) shadowOf(pageView).getJavascriptInterface("App");
        app.SendMessage("onClickNewsItem", new JSONObject().put("url", "http://news.local/article/d021")
                .put("title", "Old mill turned into a museum").put("source", "Daily Local").toString());
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.local/article/d021", opened.getStringExtra("url"));
    }

    private void requestContentAndRender() {
        try {
            render(requestContent());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The script's start: the start params, then the content request; the status the app ends with. */
    private JSONObject requestContent() throws JSONException {
        JsBridge app = bridge();
        assertTrue(app.getStartupParam(), app.getStartupParam().startsWith("#article?s="));
        app.SendMessage("requestData", "{\"status\":\"onContentStatus\"}");
        for (int i = 0; i < 100; i++) {
            AppLauncher.settle(100);
            String url = web().getLastLoadedUrl();
            if (url.startsWith("javascript:onContentStatus(")) {
                String arg = url.substring("javascript:onContentStatus(".length(), url.length() - 1);
                JSONObject status = new JSONObject(new JSONArray("[" + arg + "]").getString(0));
                if (!"start".equals(status.getString("status")) && !"progress".equals(status.getString("status"))) {
                    return status;
                }
            }
        }
        throw new AssertionError("no content status: " + web().getLastLoadedUrl());
    }

    /** The script's render on "finish": the content by its key, then the page says it is shown. */
    private String render(JSONObject status) throws JSONException {
        String data = bridge().getData(status.getString("key"));
        bridge().SendMessage("notifyDataLoaded");
        AppLauncher.settle(300);
        return new JSONObject(data).getString("content");
    }

    private ShadowWebView web() {
        return shadowOf((WebView) article.findViewById(R.id.webView));
    }

    private JsBridge bridge() {
        return (JsBridge) web().getJavascriptInterface("App");
    }

    private NewsServer.Hit lastHit(String path) {
        NewsServer.Hit last = null;
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith(path)) {
                last = hit;
            }
        }
        return last;
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
