package com.evrovan.toptennews.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.detail.CommentReplyActivity;
import com.evrovan.toptennews.detail.CommentedNewsActivity;
import com.evrovan.toptennews.detail.comment.CommentListActivity;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.login.AccountScreens;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs "read comments", "post a comment, reply and like" and "my comments", against the comment
 * service stand-in: from an article's comment bar, its composer and the comment list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
    private final AppServers servers = new AppServers();

    @Before
    public void startServers() throws IOException {
        servers.start();
    }

    @After
    public void stopServers() {
        Screens.logOut();
        servers.stop();
    }

    @Test
    public void theCommentBarShowsTheArticlesComments() throws Exception {
        seed("d001", "u9", "Reader Nine", "Ferry is back, great", "Took it this morning");
        Activity article = Screens.openArticle();
        assertEquals("2", ((TextView) article.findViewById(R.id.comment_counter)).getText().toString());

        Activity comments = openCommentList(article);
        assertTrue(Screen.texts(comments.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Reader Nine", "Ferry is back, great", "Took it this morning")));
    }

    @Test
    public void postingAsksForLoginThenTheCommentReplyAndLikeReachTheList() throws Exception {
        Activity article = Screens.openArticle();
        article.findViewById(R.id.btn_compose).performClick();
        Dialog composer = ShadowDialog.getLatestDialog();
        ((EditText) composer.findViewById(R.id.comment_editor)).setText("Good news for commuters");
        composer.findViewById(R.id.commit).performClick();
        Activity login = Screens.follow(article);
        assertTrue(login instanceof SmsLoginActivity);

        // Once that login is done the draft goes out without another tap.
        AccountScreens.logIn(servers.passport, (SmsLoginActivity) login, "13800138000");
        AppLauncher.settle(1500);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) article.findViewById(R.id.comment_counter)).getText().toString());

        Activity comments = openCommentList(article);
        ListView rows = comments.findViewById(R.id.comment_list);
        View row = rows.getChildAt(1);
        assertTrue(Screen.texts(row).contains("Good news for commuters"));
        row.findViewById(R.id.approve_erea).performClick();
        AppLauncher.settle(500);
        assertEquals(1, topic("d001").getJSONArray("comments").getJSONObject(0).getInt("digg_count"));

        row.performClick();
        Activity replies = Screens.follow(comments);
        assertTrue(replies instanceof CommentReplyActivity);
        replies.findViewById(R.id.layout_area).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.comment_editor)).setText("Agreed");
        editor.findViewById(R.id.commit).performClick();
        AppLauncher.settle(1500);
        assertTrue(Screen.texts(replies.getWindow().getDecorView()).contains("Agreed"));
    }

    @Test
    public void anEmptyCommentIsRefusedBeforeAnythingIsSent() throws Exception {
        Screens.logIn();
        Activity article = Screens.openArticle();
        article.findViewById(R.id.btn_compose).performClick();
        Dialog composer = ShadowDialog.getLatestDialog();
        ((EditText) composer.findViewById(R.id.comment_editor)).setText("   ");
        composer.findViewById(R.id.commit).performClick();
        AppLauncher.settle(500);
        assertEquals("请先输入评论内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(article).getNextStartedActivity());
        assertEquals(0, topic("d001").getInt("cmt_sum"));
    }

    @Test
    public void myCommentsListsTheArticlesICommented() throws Exception {
        Screens.logIn();
        Activity article = Screens.openArticle();
        article.findViewById(R.id.btn_compose).performClick();
        Dialog composer = ShadowDialog.getLatestDialog();
        ((EditText) composer.findViewById(R.id.comment_editor)).setText("Worth the wait");
        composer.findViewById(R.id.commit).performClick();
        AppLauncher.settle(1500);

        Activity mine = Screen.open(CommentedNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentedNewsActivity.class));
        AppLauncher.settle(1500);
        java.util.List<String> shown = Screen.texts(mine.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Worth the wait"));
        assertTrue(shown.toString(), shown.contains("River ferry resumes after bridge repairs"));
    }

    /** The comment list screen with the extras the detail screen's comment bar gives it. */
    private static Activity openCommentList(Activity article) {
        WebActivity web = (WebActivity) article;
        SeNewsApplication.setPendingShare(web.getNewsItem());
        Intent intent = new Intent(article, CommentListActivity.class)
                .putExtra("topic_id", web.getCommentTopicId())
                .putExtra("sourceID", web.getSourceId());
        Activity list = Screen.open(CommentListActivity.class, intent);
        AppLauncher.settle(1500);
        return list;
    }

    /** The topic of an article as the comment service reports it. */
    private JSONObject topic(String sourceId) throws IOException, org.json.JSONException {
        return new JSONObject(http("topic/load?source_id=" + sourceId, null));
    }

    /** Another reader's comments on an article, posted to the comment service. */
    private void seed(String sourceId, String userId, String name, String... texts) throws Exception {
        String topicId = topic(sourceId).getString("topic_id");
        String token = new JSONObject(http("user/login", "user_id=" + userId + "&nickname=" + enc(name))).getString("access_token");
        for (String text : texts) {
            http("comment/submit", "topic_id=" + topicId + "&access_token=" + token + "&content=" + enc(text));
        }
    }

    private String http(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(servers.comments.url() + path).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
