package com.evrovan.toptennews.favnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screens;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "favourites": the comment bar's star adds and removes the article; "my favourites" lists it. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {
    private static final String TITLE = "River ferry resumes after bridge repairs";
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
    public void theStarAddsAndRemovesTheArticleFromMyFavourites() {
        Activity article = Screens.openArticle();
        article.findViewById(R.id.fav_btn).performClick();
        AppLauncher.settle(500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.texts(favourites().getWindow().getDecorView()).contains(TITLE));

        article.findViewById(R.id.fav_btn).performClick();
        AppLauncher.settle(500);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(Screen.texts(favourites().getWindow().getDecorView()).contains(TITLE));
    }

    private static Activity favourites() {
        Activity fav = Screen.open(FavNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavNewsActivity.class));
        AppLauncher.settle(1000);
        return fav;
    }
}
