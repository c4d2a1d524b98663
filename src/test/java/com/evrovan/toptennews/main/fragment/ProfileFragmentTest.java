package com.evrovan.toptennews.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.login.AccountScreens;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.stub.UserCentre;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job "the profile tab", from the launched app with a user logged in by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private final AccountScreens app = new AccountScreens();

    @Before
    public void logIn() throws Exception {
        app.start().profileTab();
        app.loginBySms("13900139000");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void profileShowsTheAccountItsDotsAndTasksAndCopiesTheInviteCode() {
        UserCentre.User user = app.servers.news.users.user(UserDataManager.getUserId());
        List<String> shown = AccountScreens.texts(app.main);
        assertEquals(user.name, "用户9000");
        // Name, gold, balance, apprentices and the invite code; the nested task list of the page.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("用户9000", "100", "1.0", "0",
                user.inviteCode, "绑定微信", "阅读文章赚金币", "分享文章给好友")));
        // The welcome message is unread: the dot shows on the message row and on the tab.
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.red_dot_view).getVisibility());
        TabHost tabs = app.main.findViewById(android.R.id.tabhost);
        View tab = shadowOf(shadowOf(tabs).getSpecByTag("profile")).getIndicatorAsView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_red_dot).getVisibility());

        app.main.findViewById(R.id.click_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheProfileShowsTheCachedValues() {
        UserCentre.User user = app.servers.news.users.user(UserDataManager.getUserId());
        user.gold = 250;
        app.profileTab();
        // Reselecting the tab fetches the page again.
        ((TabHost) app.main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        app.profileTab();
        assertTrue(AccountScreens.texts(app.main).contains("250"));

        // The app started again without a network shows what it last had.
        app.servers.news.stop();
        ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.main.finish();
        app.main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.profileTab();
        // The cached name and invite code show; the figures and tasks area is hidden, its
        // figures filled from the cache.
        List<String> shown = AccountScreens.texts(app.main);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("用户9000", user.inviteCode)));
        assertEquals(View.GONE, app.main.findViewById(R.id.items_wrapper).getVisibility());
        assertEquals("250", ((TextView) app.main.findViewById(R.id.gold_coin_text_view)).getText().toString());
        assertEquals("1.0", ((TextView) app.main.findViewById(R.id.balance_text_view)).getText().toString());
    }
}
