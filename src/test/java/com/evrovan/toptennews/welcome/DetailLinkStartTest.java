package com.evrovan.toptennews.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrovan.todayread.R;

import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "a VIEW intent with the app's scheme and a detail link opens that article's detail screen". */
@RunWith(RobolectricTestRunner.class)
public class DetailLinkStartTest {
    private final AppServers servers = new AppServers();

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void detailLinkOpensTheArticle() throws IOException {
        servers.start();
        Activity reached = new AppLauncher(null).launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "sogoutopten://open&sourceid=link&topic=推荐&detail_type=0&detail_data="
                        + Uri.encode("http://news.local/article/d002"))));
        assertTrue(reached.toString(), reached instanceof WebActivity);
        assertEquals("http://news.local/article/d002", reached.getIntent().getStringExtra("url"));
        // The detail page is loaded, for that article; its script then asks for the content.
        assertEquals("file:///android_asset/local_pages/detail_page/index.html",
                shadowOf((WebView) reached.findViewById(R.id.webView)).getLastLoadedUrl());
        String article = ((WebActivity) reached).getArticleUrl();
        assertTrue(article, article.startsWith("#article?s=" + Uri.encode("http://news.local/article/d002") + "&"));
    }
}
