/*
 * Base class for main tabs that show a category bar above a container of news lists. onCreateView
 * inflates the subclass layout, checks tabId, and binds the views in initView. setupCategories
 * then resets the shared CategoryManager2 singleton, links it to the tab bar and the news
 * container, and calls onCategoriesLoaded so the subclass can supply channels, usually through
 * addCategories. Video pages are paused through closeVideoPage, and refreshes are passed to the
 * news container.
 */
package com.evrovan.toptennews.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.view.IndicatorView;
import com.evrovan.toptennews.category.CategoryConfig;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.category.categorybar.CategoryTabBar;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.main.callback.MainTabCallback;
import com.evrovan.toptennews.newslist.NewsContainerLayout;
import com.evrovan.toptennews.newslist.view.page.NewsListVideoPage;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.video.player.VideoPlayer;

public abstract class CategoryTabFragment extends StatusBarFragment implements MainTabCallback {
    /**
     * This is the singleton from CategoryManager2.getInstance(), so the reset in setupCategories
     * affects every holder of it. It is null until onCreateView runs.
     */
    protected CategoryManager2 categoryManager;
    protected CategoryTabBar categoryTabBar;
    protected NewsContainerLayout newsContainer;
    /**
     * Must be non-empty when checkTabId runs, because initView hands it to the news container and
     * refreshIfTabMatches compares against it.
     */
    protected String tabId;

    /**
     * Runs after inflation but before initView, so a subclass must set tabId before onCreateView
     * or override this method.
     */
    protected void checkTabId() {
        if (TextUtils.isEmpty(tabId)) {
            throw new RuntimeException("子类请重写，并且设置mTabId");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The layout from getLayoutId must contain category_tabar, indicator_view and
        // news_container, because initView looks them up and casts them.
        mContentView = inflater.inflate(getLayoutId(), container, false);
        checkTabId();
        initView();
        // Runs after initView because it uses categoryTabBar and newsContainer, which initView
        // assigns.
        setupCategories();
        return mContentView;
    }

    @Override
    public void initView() {
        // The parent applies the status bar inset using the top bar views that subclasses read
        // from mContentView, so mContentView must already be set.
        super.initView();
        categoryTabBar = (CategoryTabBar) mContentView.findViewById(R.id.category_tabar);
        categoryTabBar.setIndicatorView((IndicatorView) mContentView.findViewById(R.id
                .indicator_view));
        newsContainer = (NewsContainerLayout) mContentView.findViewById(R.id
                .news_container);
        newsContainer.setOwnerFragmentId(tabId);//设置关联的fragmentId
    }

    /**
     * 关闭视频播放页面
     */
    @Override
    public void closeVideoPage() {
        if (categoryManager != null && categoryManager.isVideoChannel()) {
            try {
                // If the current page is not a video page the cast throws, and the catch turns the
                // call into a no-op.
                NewsListVideoPage page = (NewsListVideoPage) newsContainer.getCurrentView();
                if (page != null) {
                    page.setVideoState(true, VideoPlayer.PauseReason.PageClose);
                }
            } catch (ClassCastException e) {
                //do nothing
            }
        }
    }

    @Override
    public void onPageSelected(int position, boolean selectFirst) {
        //implemented by subclass
    }

    @Override
    public CategoryManager2 getCategoryManager() {
        return categoryManager;
    }

    /**
     * The manager is reset and linked to the bar and the container before onCategoriesLoaded runs,
     * so channels the subclass inserts reach both views.
     */
    private void setupCategories() {
        categoryManager = CategoryManager2.getInstance();
        categoryManager.reset(0);
        categoryManager.addListener(categoryTabBar);
        categoryTabBar.setupTabs(true);
        newsContainer.bindCategoryManager(categoryManager, PageType.e_type_main);
        onCategoriesLoaded();
    }

    /**
     * Inserts only subscribed channels, in array order, and registers each name with ApiConfig.
     * For example, [A subscribed, B not, C subscribed] inserts A then C. A null array inserts
     * nothing, but the container, the stored tab content, the video flag and the indicator are
     * still updated.
     */
    protected void addCategories(Channel[] channels) {
        if (channels != null) {
            ApiConfig apiConfig = ApiConfig.getInstance();
            for (Channel c : channels) {
                if (c.isSubscribed()) {
                    categoryManager.insertChannel(c, false);
                    apiConfig.addCategory(c.getName());
                }
            }
        }

        newsContainer.notifyCategoriesChanged();
        // Stores the current category's name and value app-wide once the list is known.
        SeNewsApplication.putTabContent(categoryManager.getCurrentName(), categoryManager
                .getCurrentValue());
        refreshVideoTabState();
        categoryTabBar.refreshIndicator();
    }

    @Override
    public void selectCategory(int categoryIndex) {
        if (categoryManager != null) {
            // As a tap on the bar: the pager moves to the page and the bar follows.
            categoryManager.notifyPageSelected(categoryIndex);
        }
    }

    @Override
    public void refresh() {
        if (newsContainer != null) {
            newsContainer.refreshCurrentPage();
        }
    }

    @Override
    public void refreshIfTabMatches(String tabId) {
        // The parameter shadows the field, so this.tabId is used. Only the tab whose id equals the
        // argument refreshes.
        if (this.tabId.equals(tabId)) {
            if (newsContainer != null) {
                newsContainer.refreshCurrentPage();
            }
        }
    }

    @Override
    public void onTabReselected(String tabId) {
    }

    /**
     * Category tabs leave the back press to the activity.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    /**
     * This only ever sets the flag to true. A bar without a video tab leaves the earlier value
     * unchanged.
     */
    protected void refreshVideoTabState() {
        if (null != categoryTabBar && null != categoryTabBar.getVideoTabItem()) {
            CategoryConfig.getInstance().setHasVideoTab(true);
        }
    }

    @Override
    public void onVideoPageClosed() {
        closeVideoPage();
    }

    /**
     * Whether pull-to-refresh is offered on this tab's lists; the video tab turns it off.
     */
    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * 返回布局id
     */
    protected abstract int getLayoutId();

    /**
     * 分类栏初始化后回调，由子类加载分类
     */
    protected abstract void onCategoriesLoaded();
}
