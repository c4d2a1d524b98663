package com.evrovan.toptennews.jubao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;
import com.evrovan.toptennews.stub.NewsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "report an article": the detail page's "⋯" dialog, JuBaoActivity's reasons, the pingback. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    private final AppServers servers = new AppServers();

    @Before
    public void startServers() throws IOException {
        servers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aReasonIsSentAsTheReportPingback() {
        Activity article = Screens.openArticle();
        article.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jubao).performClick();
        Activity report = Screens.follow(article);
        report.findViewById(R.id.reason_rumor).performClick();
        report.findViewById(R.id.commit_jubao).performClick();
        AppLauncher.settle(1500);

        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        List<NewsServer.Hit> reports = reports();
        assertEquals(1, reports.size());
        assertEquals(String.valueOf(JuBaoActivity.ReportReason.Rumor.ordinal()), reports.get(0).query.get("rs"));
        assertEquals("http://news.local/article/d001", reports.get(0).query.get("ul"));
    }

    @Test
    public void anOtherReasonWithoutItsTextAndContactIsNotSent() {
        Activity article = Screens.openArticle();
        article.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jubao).performClick();
        Activity report = Screens.follow(article);
        report.findViewById(R.id.reason_else).performClick();
        report.findViewById(R.id.commit_jubao).performClick();
        AppLauncher.settle(800);
        assertEquals(0, reports().size());
    }

    private List<NewsServer.Hit> reports() {
        List<NewsServer.Hit> out = new ArrayList<>();
        for (NewsServer.Hit hit : servers.news.hits()) {
            if (hit.path.endsWith("/pv.gif") && "bn".equals(hit.query.get("type"))) {
                out.add(hit);
            }
        }
        return out;
    }
}
