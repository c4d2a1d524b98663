package com.evrovan.toptennews.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

/** Screens reached the way the app reaches them, and the signed-in user kept as the app keeps it. */
public class Screens {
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
        WebActivity article = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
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
            Activity shown = Robolectric.buildActivity(cls, next).setup().get();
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
