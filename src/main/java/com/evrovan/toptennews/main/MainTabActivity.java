package com.evrovan.toptennews.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.base.callback.ItemActionListener;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.exit.ExitGuard;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.video.VideoPlayableActivity;
import com.evrovan.toptennews.detail.web.WebLauncher;
import com.evrovan.toptennews.gold.GoldRewardDialog;
import com.evrovan.toptennews.intro.IntroActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.callback.MainPageVisibilityListener;
import com.evrovan.toptennews.main.callback.MainTabCallback;
import com.evrovan.toptennews.main.fragment.BonusWebFragment;
import com.evrovan.toptennews.main.fragment.FragmentMarker;
import com.evrovan.toptennews.main.fragment.HomeFragment;
import com.evrovan.toptennews.main.fragment.MidWebFragment;
import com.evrovan.toptennews.main.fragment.ProfileFragment;
import com.evrovan.toptennews.main.fragment.VideoTabFragment;
import com.evrovan.toptennews.main.tab.FragmentTabManager;
import com.evrovan.toptennews.main.tab.TabChangingListener;
import com.evrovan.toptennews.newslist.ReactiveLauncher;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.utils.ActivityMonitor;
import com.evrovan.toptennews.utils.LaunchState;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.welcome.startup.SplashData;
import com.evrovan.toptennews.welcome.startup.StartupConfig;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen. Hosts the bottom tabs (home, video, the optional activity tab "mid", bonus and
 * profile) through FragmentTabManager, drives the tab fragments (back, refresh, category
 * selection, web resume and pause), opens what its launch extras ask for, and takes the results of
 * the screens the tabs start: category edit (1), city (2) and the reward logins (1001, 1002).
 * As a VideoPlayableActivity it hosts the list video player of the video pages.
 */
public class MainTabActivity extends VideoPlayableActivity implements TabChangingListener, ResultListener,
        FragmentMarker, IndexListener, ItemActionListener {
    public static final String TAB_HOME = "home";
    public static final String TAB_VIDEO = "video";
    public static final String TAB_MID = "mid";
    public static final String TAB_BONUS = "bonus";
    public static final String TAB_PROFILE = "profile";

    private static final int REQUEST_CATEGORY_EDIT = 1;
    private static final int REQUEST_CITY = 2;
    private static final int RESULT_CATEGORY_EDITED = 1;
    private static final int RESULT_CITY_PICKED = 2;
    private static final String LOCAL_CHANNEL = "本地";
    private static final int INDEX_VIDEO_REWARD = 1001;
    private static final int INDEX_SHARE_REWARD = 1002;
    /**
     * The share type a list item's share button sends through onItemChanged.
     */
    private static final int ITEM_SHARE = 3;

    private FragmentTabManager tabManager;
    private final Map<String, View> tabIndicators = new HashMap<>();
    private SharePlatformOperation shareOperation;
    private final ExitGuard exitGuard = new ExitGuard(2000);
    /**
     * A category named by the launch (gotoChannel), selected once the home tab has its categories.
     */
    private String pendingCategory;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_tab;
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and the list video player are set up by the base classes.
        super.onCreate(savedInstanceState);
        // LeadingActivity starts this screen only while no instance is alive.
        LaunchState.sActive = true;
        shareOperation = SharePlatformOperation.create(this);
        // The comment service the feed's comment counts (CommentUtils) are asked through.
        SocialLoginLauncher.initService(this);
        ActivityMonitor.getInstance().addListener(ReactiveLauncher.getInstance());
        BatteryMonitor.registerBatteryReceiver(this);
        setupTabs();
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Started again with CLEAR_TOP (web pages, ReactiveLauncher): the new extras are handled
        // on this instance.
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VideoPresenter grants the list video reward only while the channel names this screen.
        SeNewsApplication.setChannel("MainTabActivity");
        // The home tab's pages are laid out by the first frame: a category named at launch is
        // selected after it, as a tap would.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                selectPendingCategory();
            }
        });
        MainPageVisibilityListener webTab = currentWebTab();
        if (webTab != null) {
            webTab.onWebResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainPageVisibilityListener webTab = currentWebTab();
        if (webTab != null) {
            webTab.onWebPause();
        }
    }

    @Override
    protected void onDestroy() {
        BatteryMonitor.unregisterBatteryReceiver(this);
        ActivityMonitor.getInstance().removeListener(ReactiveLauncher.getInstance());
        if (shareOperation != null) {
            shareOperation.release();
        }
        LaunchState.sActive = false;
        super.onDestroy();
    }

    private void setupTabs() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabManager = new FragmentTabManager(this, tabHost, R.id.main_tab_container, this);
        tabManager.addTab(TAB_HOME, createIndicator(tabHost, TAB_HOME, R.string.main_tab_home, R.drawable.icon_app),
                HomeFragment.class, true, false, null);
        tabManager.addTab(TAB_VIDEO, createIndicator(tabHost, TAB_VIDEO, R.string.main_tab_video, R.drawable.icon_play),
                VideoTabFragment.class, false, false, null);
        // The activity tab is shown only when the tab config (yk_tab_config) turns it on; its icon
        // comes from the config too.
        SplashData activityData = readActivityData();
        if (activityData != null && Boolean.TRUE.equals(activityData.getIsShow())) {
            View indicator = createIndicator(tabHost, TAB_MID, R.string.main_tab_mid, R.drawable.icon_star);
            if (!TextUtils.isEmpty(activityData.getImageUrl())) {
                ((SimpleDraweeView) indicator.findViewById(R.id.tab_icon)).setImageURI(activityData.getImageUrl());
            }
            tabManager.addTab(TAB_MID, indicator, MidWebFragment.class, false, false, null);
        }
        tabManager.addTab(TAB_BONUS, createIndicator(tabHost, TAB_BONUS, R.string.main_tab_bonus, R.drawable.icon_task),
                BonusWebFragment.class, false, false, null);
        tabManager.addTab(TAB_PROFILE, createIndicator(tabHost, TAB_PROFILE, R.string.main_tab_profile, R.drawable.skin_default_user_icon),
                ProfileFragment.class, false, false, null);
        tabManager.initialize();
    }

    private View createIndicator(TabHost tabHost, String tag, int labelResId, int iconResId) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.tab_label)).setText(labelResId);
        ((SimpleDraweeView) indicator.findViewById(R.id.tab_icon)).setActualImageResource(iconResId);
        tabIndicators.put(tag, indicator);
        return indicator;
    }

    /**
     * The activity part of the stored tab config ({activityData, taskData}); null when there is
     * none or it does not parse.
     */
    private SplashData readActivityData() {
        String tabData = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Tab_Data_Info);
        if (!TextUtils.isEmpty(tabData)) {
            try {
                StartupConfig config = new Gson().fromJson(tabData, StartupConfig.class);
                return config != null ? config.getActivityData() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the extras of a launch or relaunch: the tab to show, the category to select and the
     * article to open.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // From the JS bridge: 1 asks for the news, 2 for the video tab.
        int h5Action = intent.getIntExtra("h5_action", 0);
        if (h5Action == 1) {
            tabManager.setCurrentTab(TAB_HOME);
        } else if (h5Action == 2) {
            tabManager.setCurrentTab(TAB_VIDEO);
        }

        int gotoPage = intent.getIntExtra("goto", -1);
        if (gotoPage == IntroActivity.PageType.Profile.ordinal()) {
            tabManager.setCurrentTab(TAB_PROFILE);
        } else if (gotoPage == IntroActivity.PageType.Main.ordinal()) {
            tabManager.setCurrentTab(TAB_HOME);
        }

        // Back after a long time in the background: show the news again, refreshed.
        if (intent.getBooleanExtra("reactive", false)) {
            tabManager.setCurrentTab(TAB_HOME);
            MainTabCallback home = findTab(TAB_HOME);
            if (home != null) {
                home.refreshIfTabMatches(TAB_HOME);
            }
        }

        String gotoChannel = intent.getStringExtra("gotoChannel");
        if (!TextUtils.isEmpty(gotoChannel)) {
            pendingCategory = gotoChannel;
            tabManager.setCurrentTab(TAB_HOME);
            selectPendingCategory();
        }

        int webSt = intent.getIntExtra("web_st", 0);
        if (intent.getIntExtra("intent_type", -1) == 1) {
            openDetail(intent.getStringExtra("detail_type"), intent.getStringExtra("detail_data"), webSt);
        } else {
            // intent_type 0 from a link, or a startup action, which sets start_url alone.
            String startUrl = intent.getStringExtra("start_url");
            if (!TextUtils.isEmpty(startUrl)) {
                new WebLauncher().setUrl(startUrl)
                        .setSourceId(intent.getStringExtra("start_sourceid"))
                        .setWebSt(webSt)
                        .setListType(PageType.e_type_main)
                        .launch(this);
            }
        }
        // Handled once: a recreated activity or the next onNewIntent must not open them again.
        intent.removeExtra("start_url");
        intent.removeExtra("intent_type");
        intent.removeExtra("gotoChannel");
        intent.removeExtra("reactive");
        intent.removeExtra("h5_action");
        intent.removeExtra("goto");
    }

    /**
     * A sogoutopten link's detail: detail_data is the page url, detail_type the DetailType (by
     * name or ordinal) of the page that shows it; an unknown type keeps WebLauncher's default.
     */
    private void openDetail(String detailType, String detailData, int webSt) {
        if (TextUtils.isEmpty(detailData)) {
            return;
        }
        WebLauncher launcher = new WebLauncher().setUrl(detailData)
                .setWebSt(webSt)
                .setListType(PageType.e_type_main);
        if (detailType != null) {
            for (DetailActivity.DetailType type : DetailActivity.DetailType.values()) {
                if (type.name().equalsIgnoreCase(detailType) || String.valueOf(type.ordinal()).equals(detailType)) {
                    launcher.setNewsType(type);
                    break;
                }
            }
        }
        launcher.launch(this);
    }

    /**
     * Selects the category named at launch once the home tab's categories are bound; kept for
     * the next selection of the home tab otherwise.
     */
    private void selectPendingCategory() {
        MainTabCallback home = findTab(TAB_HOME);
        if (pendingCategory != null && home != null && home.getCategoryManager() != null) {
            CategoryManager2 categories = home.getCategoryManager();
            int index = categories.indexOfName(pendingCategory);
            if (index >= 0) {
                home.selectCategory(index);
                pendingCategory = null;
            }
        }
    }

    private MainTabCallback findTab(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof MainTabCallback
                ? (MainTabCallback) fragment : null;
    }

    private MainPageVisibilityListener currentWebTab() {
        if (tabManager == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabManager.getSelectedTabTag());
        return fragment instanceof MainPageVisibilityListener ? (MainPageVisibilityListener) fragment : null;
    }

    @Override
    public void onTabChanging(String tabTag) {
        // The tab being left stops its list video before it is hidden.
        String leaving = tabManager.getSelectedTabTag();
        if (!tabTag.equals(leaving)) {
            MainTabCallback leavingTab = findTab(leaving);
            if (leavingTab != null) {
                leavingTab.onVideoPageClosed();
            }
        }
        // CategoryManager2.getInstance() hands out the instance of the current tab, so the tab is
        // recorded before the new tab's fragment asks for it.
        SeNewsApplication.setCurrentTab(tabTag);
    }

    @Override
    public void onTabSelected(String tabTag) {
        if (TAB_HOME.equals(tabTag)) {
            selectPendingCategory();
        }
    }

    @Override
    public void onTabReselected(String tabTag) {
        // Tapping the current tab again refreshes what it shows.
        MainTabCallback tab = findTab(tabTag);
        if (tab != null) {
            tab.refreshIfTabMatches(tabTag);
        }
        tabManager.refreshCurrentTab();
    }

    @Override
    public void onTabHidden() {
        // FragmentTabManager sends this only to the fragment being hidden, never to its listener.
    }

    @Override
    public void onBackPressed() {
        // The list video leaves full screen first, then the current tab may use the press (a web
        // page going back); only then do two presses in a row exit.
        if (player != null && player.onBackPressed()) {
            return;
        }
        MainTabCallback tab = findTab(tabManager.getSelectedTabTag());
        if (tab != null && tab.handleBackPress()) {
            return;
        }
        if (exitGuard.checkExit(this)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments' own requests are passed on to them by the support library here.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Weibo share and sign-in results come back to the activity whatever the code.
        shareOperation.onActivityResult(requestCode, resultCode, data);
        SogouPassport.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CATEGORY_EDIT) {
            if (resultCode == RESULT_CATEGORY_EDITED && data != null) {
                onCategoriesEdited(data);
            }
        } else if (requestCode == REQUEST_CITY) {
            if (resultCode == RESULT_CITY_PICKED) {
                onCityPicked();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INDEX_VIDEO_REWARD) {
                submitSavedVideoReward();
            } else if (requestCode == INDEX_SHARE_REWARD) {
                submitSavedShareReward();
            }
        }
    }

    /**
     * CategoryEditActivity's result: a new order reloads the home categories, selecting the first
     * one when the selected category was deleted; a new selection only selects it.
     */
    private void onCategoriesEdited(Intent data) {
        MainTabCallback home = findTab(TAB_HOME);
        if (home == null) {
            return;
        }
        int selected = data.getIntExtra("cur_sel", 0);
        if (data.getBooleanExtra("order_changed", false)) {
            home.onPageSelected(selected, data.getBooleanExtra("del_cur_sel", false));
        } else if (data.getBooleanExtra("cur_sel_changed", false)) {
            home.selectCategory(selected);
        }
    }

    /**
     * SelectCityActivity's result: the local channel holds the picked city, so its tab shows the
     * city, the old city's items leave the list and the local page asks for the new city's news.
     */
    private void onCityPicked() {
        MainTabCallback tab = findTab(tabManager.getSelectedTabTag());
        if (tab == null) {
            return;
        }
        Channel local = ChannelManager.getInstance().getChannel(LOCAL_CHANNEL);
        if (local != null && tab.getCategoryManager() != null) {
            ApiConfig.getInstance().resetLocal(LOCAL_CHANNEL, local.getShortName());
            tab.getCategoryManager().notifyChannelChanged(LOCAL_CHANNEL);
        }
        tab.refresh();
    }

    /**
     * Reports the list video play saved while logged out (VideoPresenter), once, after the login
     * it asked for.
     */
    private void submitSavedVideoReward() {
        String videoData = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Tab_Effective_Video_Info);
        if (!TextUtils.isEmpty(videoData) && player != null) {
            try {
                JSONObject saved = new JSONObject(videoData);
                player.reportEffectiveVideo(saved.optInt("duration"), saved.optString("url"), saved.optLong("time"));
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Effective_Video_Info, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the share saved while logged out (SharePlatformOperation) for the user who has just
     * logged in, once.
     */
    private void submitSavedShareReward() {
        String savedShare = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Tab_Unlogin_Share_Info);
        if (!TextUtils.isEmpty(savedShare)) {
            try {
                JSONObject shareInfo = new JSONObject(savedShare);
                shareInfo.put("user_id", UserDataManager.getUserId());
                RequestBuilder builder = new RequestBuilder();
                builder.setUrl(DomainConfig.getDomain(31)).setBody(shareInfo.toString());
                new BaseRequest(builder, new ShareRewardCallback()).sendAsyncAuto();
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Unlogin_Share_Info, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the gold the share earned; uses the application context, as the reply may come after
     * this screen has gone.
     */
    private static class ShareRewardCallback extends JsonCallback {
        @Override
        public void onResponse(Object result, int id) {
            super.onResponse(result, id);
            // JsonCallback parses the body into a JSONObject.
            JSONObject reward = (JSONObject) result;
            if (reward != null && reward.optInt("gold") > 0) {
                new GoldRewardDialog(SeNewsApplication.getAppContext(), reward.optInt("gold")).show();
            }
        }
    }

    /**
     * A reward arrived while logged out (1001 video, 1002 share): offers the login that claims it.
     */
    @Override
    public void onIndexChanged(final int index) {
        final Dialog loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View loginView = LayoutInflater.from(this).inflate(R.layout.unlogin_effective_read_dialog, null);
        TextView hintInfo = (TextView) loginView.findViewById(R.id.unlogin_red_packet_tv);
        if (index == INDEX_VIDEO_REWARD) {
            hintInfo.setText("阅读红包已到账");
        } else if (index == INDEX_SHARE_REWARD) {
            hintInfo.setText("分享红包已到账");
        }
        SkinBinder.reapplySkin(loginView);
        loginDialog.setContentView(loginView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginView.findViewById(R.id.mid_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is the reward's index, so onActivityResult knows what to claim.
                startActivityForResult(new Intent(MainTabActivity.this, SmsLoginActivity.class), index);
                overridePendingTransition(R.anim.slide_bottom_in, 0);
                loginDialog.cancel();
            }
        });
        loginView.findViewById(R.id.effective_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.cancel();
            }
        });
        loginDialog.show();
    }

    /**
     * Red dots of the bottom tabs (ProfileFragment): success shows the dot of the tab with that
     * tag, failure hides it.
     */
    @Override
    public void onSuccess(String tabTag) {
        setRedDotVisible(tabTag, true);
    }

    @Override
    public void onFailure(String tabTag) {
        setRedDotVisible(tabTag, false);
    }

    private void setRedDotVisible(String tabTag, boolean visible) {
        View indicator = tabIndicators.get(tabTag);
        if (indicator != null) {
            indicator.findViewById(R.id.tab_red_dot).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shares an article from this screen, for example from the list video reward dialogs
     * (source 5): the platform dialog opens and the source travels as the share type.
     */
    public void shareArticle(NewsItem article, int source) {
        if (article != null) {
            shareOperation.onItemChanged(article, source);
        }
    }

    /**
     * A list item's share button sends its item with share type 3; other changes (4, a list video
     * being bound) need nothing here.
     */
    @Override
    public void onItemChanged(NewsItem newsItem, int flag) {
        if (flag == ITEM_SHARE) {
            shareArticle(newsItem, flag);
        }
    }

    @Override
    public void onItemRangeChanged(NewsItem newsItem, int startFlag, int endFlag) {
        shareOperation.onItemRangeChanged(newsItem, startFlag, endFlag);
    }
}
