package com.evrovan.toptennews.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.detail.web.WebLauncher;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** What a user finds on a screen (a shown text, the bottom tab with a label), screens reached the way the app reaches them, and the signed-in user kept as the app keeps it. */
public class Screens {
    /** Taps the main screen's bottom tab with the given label and lets it show. */
    public static void tab(Activity main, String label) {
        ((View) Screen.shownText(main.getWindow().getDecorView(), label).getParent().getParent()).performClick();
        AppLauncher.settle(1000);
    }

    /**
     * Runs the given number of frames of a window's view animations as a device's drawing does
     * (a dialog closes when its closing animation ends): each frame advances every running
     * animation to the clock time and drops a finished one, then the clock moves on.
     */
    public static void drawFrames(View root, int frames) {
        for (int i = 0; i < frames; i++) {
            animate(root, android.os.SystemClock.uptimeMillis());
            AppLauncher.settle(16);
        }
    }

    private static void animate(View view, long now) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null && !animation.getTransformation(now, new android.view.animation.Transformation())
                && !animation.getFillAfter()) {
            // As the drawing of a finished animation does.
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animate(((ViewGroup) view).getChildAt(i), now);
            }
        }
    }

    /** The feed's first article (d001), opened as its row opens it (WebLauncher). */
    public static WebActivity openArticle() {
        ArticleItem item = new ArticleItem();
        item.url = "http://news.local/article/d001";
        item.title = "River ferry resumes after bridge repairs";
        item.sourceId = "d001";
        item.secondaryIdText = "d001";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new WebLauncher().setItem(item).setUrl(item.url).setSubject(item.title).setSourceId(item.sourceId)
                .launch(list);
        Intent intent = shadowOf(list).getNextStartedActivity();
        WebActivity article = Screen.open(WebActivity.class, intent);
        AppLauncher.settle(1000);
        return article;
    }

    /** The screen the given one has started, created and shown. */
    public static Activity follow(Activity from) {
        AppLauncher.settle(300);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity shown = Screen.open(cls, next);
            AppLauncher.settle(1000);
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed-in user, kept as the SMS login keeps one (user data and passport user). */
    public static void logIn() throws JSONException {
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data, "{\"userid\":\"u1\",\"username\":\"Ann\"}");
        SogouPassport.getInstance().parseUserInfo(LoginPlatform.Sogou,
                new JSONObject().put("userid", "u1").put("sgid", "sg1").put("uniqname", "Ann"), true, null);
    }

    public static void logOut() {
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data, "");
        SogouPassport.getInstance().setUserInfo(null);
        SocialLoginLauncher.release();
    }
}
