package com.evrovan.toptennews.newslist.view.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.PageListenerAdapter;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.viewgroup.LoadingProgressBar;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.detail.NewsCategoryContentActivity;
import com.evrovan.toptennews.detail.beauty.BeautyTagDetailActivity;
import com.evrovan.toptennews.presenter.Recyclable;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newslist.NewsListObserver;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.newslist.adapter.NewsListAdapter;
import com.evrovan.toptennews.newslist.callback.RefreshCallback;
import com.evrovan.toptennews.newslist.presenter.ListControllerFactory;
import com.evrovan.toptennews.newslist.presenter.NewsListPresenter;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.newslist.view.NewsLoadLayout;
import com.evrovan.toptennews.newslist.view.NewsRefreshLayout;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.stats.ReportFlags;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.AppConfig.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basic page view of a category
 * 1. Handle the pull refresh and pull load
 * 2. Handle the initialize of list adapter
 * 3. Handle empty list case
 * 4. Handle network error
 */

public class NewsListBasePage extends LinearLayout implements StatusBarOwner, Recyclable,
        RefreshCallback, NewsListPageCallback {
    protected NewsListView listView;
    protected NewsListAdapter listAdapter;
    protected NewsRefreshLayout refreshLayout;
    protected NewsLoadLayout loadLayout;
    protected Channel category;

    protected PageType pageType = PageType.e_type_main;

    protected NewsListPresenter controller;

    private Handler handler;

    private Activity activity;

    /**
     * pendingRefreshNotice is set when a refresh starts on a main page and is consumed by
     * onDataUpdated. pendingRefreshFailure is consumed once by showContent. userRequestedRefresh
     * is set by the first onRefresh and cleared by taps on the empty or error view.
     */
    private boolean pendingRefreshNotice, pendingRefreshFailure, userRequestedRefresh;

    /**
     * Set only by the first onRefresh and never cleared here, so that path requests data at most
     * once per page.
     */
    private boolean neighborsPreloaded = false;

    public NewsListBasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public NewsListBasePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public NewsListBasePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsListBasePage(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // This runs inside the constructor, so a subclass getView override executes before the
        // subclass fields are initialised. It must not read instance state.
        LayoutInflater.from(context).inflate(getView(), this, true);
    }

    protected int getView() {
        return R.layout.newsfragment_viewpager_list;
    }

    public void showEmptyState () {
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        final LoadingProgressBar pb_loading = (LoadingProgressBar)findViewById(R.id.pb_loading);
        pb_loading.cancel();

        View emptyView = findViewById(R.id.data_empty_layout);
        emptyView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);

        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes requestData take the delayed-load path instead of just
                // showing the existing content.
                userRequestedRefresh = false;
                requestData(false);
            }
        });
    }

    @Override
    public void onLoadStart() {
        listAdapter.notifyDataSetChanged();
        loadLayout.onDataSetChanged();
    }

    /**
     * forceUpdate loads at once and leaves the status views alone. Otherwise the loading view is
     * shown first. handler is created in initPage, so this needs initPage to have run.
     */
    protected final void requestData(final boolean forceUpdate) {
        if (forceUpdate) {
            controller.loadNews(forceUpdate);
        } else {
            hideStatusViews();
            // With a user-requested refresh and rows already present, nothing is loaded; the
            // current content is shown.
            if (userRequestedRefresh && !isListEmpty()) {
                showContent();
            } else {
                // load after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controller.loadNews(forceUpdate);
                    }
                }, 400);
            }
        }
    }

    protected void hideStatusViews() {
        findViewById(R.id.data_empty_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.network_error).setVisibility(View.INVISIBLE);
        findViewById(R.id.local_news_list_bg).setVisibility(View.INVISIBLE);

        showLoadingState();
    }

    protected void showLoadingState() {
        View loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        listView.setEmptyView(loadingView);

        LoadingProgressBar pb_loading = (LoadingProgressBar) findViewById(R.id.pb_loading);
        pb_loading.start();
    }

    private boolean isMainPage() {
        return pageType == PageType.e_type_main;
    }

    private boolean isRecommendCategory() {
        // Compares against a fixed channel name and needs category, which initPage sets.
        return isMainPage() && category.getName().equals("推荐");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // category and controller are both set only in initPage, so a page never initialised skips
        // recycle.
        if (category != null) {
            controller.recycle();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
    }

    public void initPage(Activity activity, Channel category, PageType pageType) {
        this.activity = activity;
        handler = new Handler();

        this.category = category;
        // The controller and NewsListCallback receive the raw pageType, while the field and the
        // adapter receive the resolvePageType result.
        controller = ListControllerFactory.create(this, category.getName(), pageType);
        controller.init();

        this.pageType = resolvePageType(pageType);

        NewsListCallback listCallback = new NewsListCallback(activity, pageType);
        refreshLayout = (NewsRefreshLayout) this.findViewById(R.id.layout_refresh);
        loadLayout = (NewsLoadLayout) this.findViewById(R.id.layout_load);

        listView = (NewsListView) this.findViewById(R.id.news_listview);
        this.findViewById(R.id.bg_pager).setVisibility(View.GONE);
        listAdapter = new NewsListAdapter(this.activity, this, listView, this.pageType, this.category, listCallback);

        // Must follow adapter creation, because setupListeners calls isListEmpty, which reads
        // listAdapter.
        setupListeners();

        listView.setAdapter(listAdapter);

        // load right away for the current page, or when neighbours should be preloaded
        if (isCurrentCategory() || CloudConfig.getBooleanValue(CloudConfigKey.PreloadNeighbours)) {
            // As the first onRefresh call, this requests data.
            onRefresh();
        }

        // sibi, fav and offline pages disable pull refresh; fav and offline also disable pull load
        if (this.pageType == PageType.e_type_sibi) {
            refreshLayout.setRefreshEnabled(false);
        } else if(this.pageType == PageType.e_type_fav || this.pageType == PageType.e_type_offline) {
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshEnabled(false);
            loadLayout.setLoadEnabled(false);
        }

        if (this.pageType == PageType.e_type_main && isListEmpty()) {
            View loadingView = findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
        }

        SkinBinder.applyTagStringTree(this);
    }

    protected PageType resolvePageType(PageType newPageType) {
        return newPageType;
    }

    private void setupListeners() {
        listView.registerListener(new PageListenerAdapter() {
            @Override
            public void onPageSelected(int arg0) {
                if (NewsListBasePage.this.activity instanceof NewsListObserver) {
                    ((NewsListObserver) NewsListBasePage.this.activity).onListScroll(arg0);
                }
            }

            @Override
            public void onRefreshStart() {
                super.onRefreshStart();
                // Counts refresh starts in persistent config under the scroll-times key.
                int times = AppConfig.getInstance().getInt(ConfigKey.Conf_List_Scroll_Times);
                AppConfig.getInstance().setInt(ConfigKey.Conf_List_Scroll_Times, times + 1);
            }
        });

        refreshLayout.setOnRefreshListener(new NewsRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullPositionChanged() {
                onPullRefresh();
            }

            @Override
            public void onRefreshStart() {
                // The network load is forced, and onRefreshDone runs immediately, without waiting
                // for data.
                refreshFromNetwork();
                if (NewsListBasePage.this.activity instanceof NewsListObserver) {
                    ((NewsListObserver) NewsListBasePage.this.activity).onRefreshStarted();
                }

                onRefreshDone();
            }
        });

        loadLayout.setOnLoadMoreListener(new NewsLoadLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // On an empty list the footer is stopped instead of loading more.
                if (!isListEmpty()) {
                    controller.loadMore();
                } else {
                    loadLayout.stopLoadMore();
                }
            }

            @Override
            public void onFooterClick() {
                refreshToTop();
            }
        });

        if (isListEmpty()) {
            refreshLayout.setVisibility(GONE);
        }

    }

    public void setListViewScrollListenerEnable(boolean enable) {
        if (listView != null) {
            listView.setEnableScrollListener(enable);
        }
    }

    public void releaseListFocus() {
        if (listView != null) {
            listView.resetExposure();
        }
    }

    public void scrollListToTop() {
        if (listView != null) {
            ScreenUtils.scrollListView(listView, -1);
        }
    }

    public void refreshToTop()
    {
        listView.setSelection(0);
        boolean isRefreshing = refreshLayout.isRefreshing();
        // The result of startAutoRefresh(false) decides whether the observer is told. A refresh already running
        // never notifies it again.
        boolean canRefresh = refreshLayout.startAutoRefresh(false);
        // call follower only when it is into refresh state
        if (!isRefreshing && canRefresh && activity instanceof NewsListObserver) {
            ((NewsListObserver) activity).onRefreshStarted();
        }

        onRefreshDone();
    }

    @Override
    public final void onScrolled(int versionDiff) {
        // A positive versionDiff means the adapter must be notified of new data.
        if (versionDiff > 0) {
            onLoadStart();
        }

        // hasMoreData is versionDiff <= 0: 3 gives false, while 0 or a negative value gives true.
        setLoadMoreState(true, versionDiff <= 0);

        // show content
        showContent();
    }

    @Override
    public void onLoadComplete(int versionDiff) {
        // similar to that when scrolled
        if (versionDiff > 0) {
            onLoadStart();
        }

        // The load-more state is only updated when Mk() is true.
        if (loadLayout.Mk()) {
            setLoadMoreState(true, versionDiff <= 0);
        }

        showContent();
    }

    @Override
    public final void onRefreshed(int versionDiff) {
        String tip;
        // A versionDiff of -3 always takes the content path, even without a network connection.
        if (!NetworkUtils.isNetworkAvailable(SeNewsApplication.getAppContext()) && versionDiff != -3) {
            showNetworkError();
            tip = getResources().getString(R.string.news_list_header_tip_neterror);
            reportLastUpdateTime();
        } else {
            showContent();
            tip = getResources().getString(R.string.news_list_header_tip_newest);
        }

        // A running pull refresh is closed with the tip. Otherwise, if Mk() is true, load-more is
        // marked unsuccessful with more data.
        if (refreshLayout.isRefreshing()) {
            showRefreshTip(tip);

            if (activity instanceof NewsListObserver) {
                ((NewsListObserver) activity).onRefreshFinished();
            }
        } else if (loadLayout.Mk()) {
            setLoadMoreState(false, true);
        }

        ReportFlags.lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public final void onDataUpdated(int versionDiff, boolean notice, long timestamp) {
        onLoadStart();
        if (activity instanceof NewsListObserver) {
            ((NewsListObserver) activity).onRefreshFinished();
        }
        // For an empty list, showContent then chooses the empty or network-error view.
        if(isListEmpty()) {
            showRefreshTip(getResources().getText(R.string.news_list_header_tip_newest).toString());
            showContent();
        } else {
            String displayString = "";

            String categoryName = CategoryManager.getInstance().getCurrentName();
            boolean isSibiPage = getContext() instanceof BeautyTagDetailActivity;
            boolean isMain2Page = getContext() instanceof MainTabActivity
                    && categoryName.equals(category.getName());
            boolean isNewsCategory = getContext() instanceof NewsCategoryContentActivity;

            // Text is only set when notice is true and the page runs in one of the three
            // activities; otherwise displayString stays empty.
            if (notice && (isSibiPage || isMain2Page || isNewsCategory)) {
                if (versionDiff == 0) {
                    displayString = getResources().getText(R.string.news_list_header_tip_newest).toString();
                } else {
                    displayString = String.format(getResources()
                                    .getString(R.string.news_list_header_tip_recommended),
                            versionDiff);
                }
            }

            AppConfig.getInstance().setLong(ConfigKey.Conf_News_LatestRefresh_Timestamp, timestamp);

            // isListEmpty is already false in this branch, so only isMain2Page decides.
            if (isMain2Page && !isListEmpty()) {
                saveRefreshTime(categoryName, timestamp);
            }

            // The pending notice is consumed only for a nonzero versionDiff; with 0 it stays set
            // for a later update. This path calls showRefreshTip on the layout, not
            // finishRefreshWithMessage.
            if (pendingRefreshNotice && versionDiff != 0) {
                pendingRefreshNotice = false;
                refreshLayout.showRefreshTip(String.format(getResources()
                                .getString(R.string.news_list_header_tip_recommended),
                        versionDiff));

            } else {
                showRefreshTip(displayString);
            }

            showContent();
        }
    }

    private void reportLastUpdateTime() {
        ReportFlags.lastRefreshTime = System.currentTimeMillis();
        PbiReporter.pingRequestNewsList();
    }

    protected void hideLoadingState () {
        findViewById(R.id.loading).setVisibility(View.GONE);
        LoadingProgressBar pb_loading = (LoadingProgressBar)findViewById(R.id.pb_loading);
        pb_loading.cancel();
    }

    protected void showContent() {
        hideLoadingState();

        // The choice between the empty view and the network-error view depends on connectivity at
        // this moment.
        if (isListEmpty()) {
            refreshLayout.setVisibility(View.GONE);

            if (NetworkUtils.isNetworkAvailable(SeNewsApplication.getAppContext())) {
                showEmptyState();
            } else {
                showNetworkError();
            }
        } else {
            if (refreshLayout.getVisibility() != View.VISIBLE) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.local_news_list_bg).setVisibility(View.GONE);

            // One-shot: the flag is cleared before startAutoRefresh runs, so this happens once per failed
            // recommend refresh.
            if (pendingRefreshFailure) {
                pendingRefreshFailure = false;
                refreshLayout.startAutoRefresh(false);
            }
        }

        // Every showContent call updates lastRefreshTime and sends a ping.
        reportLastUpdateTime();
    }

    protected void showNetworkError() {
        hideLoadingState();

        //在没有数据的时候先做网络错误特殊提示
        if (isListEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            final LoadingProgressBar pb_loading = (LoadingProgressBar)findViewById(R.id.pb_loading);
            pb_loading.cancel();

            View emptyView = findViewById(R.id.network_error);
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);

            // Tapping the error view reloads with a delay, as in showEmptyState.
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    userRequestedRefresh = false;
                    requestData(false);
                }
            });
        }
    }

    private void showRefreshTip(String tip) {
        refreshLayout.finishRefreshWithMessage(tip);
    }

    protected void setLoadMoreState(boolean success, final boolean hasMoreData)
    {
        loadLayout.onLoadComplete(success, hasMoreData);
    }

    private void stopRefreshAndLoad() {
        refreshLayout.refreshHeaderTheme();
        loadLayout.hideFooter();
    }

    private void saveRefreshTime(String categoryName, long timestamp) {
        // A stored value that does not parse gives null, and a fresh object then replaces it.
        // Other categories' times are kept otherwise.
        JSONObject json = getRefreshTimeRecordJson();
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(categoryName, timestamp);
            AppConfig.getInstance().setString(ConfigKey.Conf_News_LatestRefresh_Categoty_Timestamp, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        };
    }

    private JSONObject getRefreshTimeRecordJson() {
        String json = AppConfig.getInstance().getString(ConfigKey.Conf_News_LatestRefresh_Categoty_Timestamp);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void applyStatusBar() {
        onLoadStart();

        stopRefreshAndLoad();
    }

    @Override
    public void onStatusBarChanged() {
        onLoadStart();
    }

    public boolean isListEmpty() {
        // Empty means zero adapter rows; NewsListLocalPage overrides this rule.
        return listAdapter.getCount() == 0;
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public boolean isCurrentCategory() {
        return CategoryManager.getInstance().getCurrentName().equals(category.getName());
    }

    @Override
    public void onRefresh() {
        // the first call loads the data, later calls only reset the header
        if (!neighborsPreloaded) {
            neighborsPreloaded = true;
            userRequestedRefresh = true;
            requestData(false);
        } else {
            refreshLayout.reset();
        }
    }

    public void refreshFromNetwork() {
        controller.loadNews(true);
    }

    public void bindItemView(NewsItem item, View view) {

    }

    protected void onRefreshDone() {

    }

    @Override
    public void recycle() {

    }

    protected void onPullRefresh() {

    }

    @Override
    public void onRefreshStateChanged(boolean isStarted) {
        // A start on a main page leaves a notice pending. An end marks a failure only for the
        // recommend channel after a user-requested refresh.
        if (isStarted) {
            pendingRefreshNotice = isMainPage();
            if (activity instanceof NewsListObserver) {
                ((NewsListObserver) activity).onRefreshStarted();
            }
            PbiReporter.pingNewsRefreshAction(false, 0);
        } else {
            pendingRefreshFailure = isRecommendCategory() && userRequestedRefresh;
            if (pendingRefreshFailure) {
                PbiReporter.pingNewsRefreshAction(false, 0);
            }
        }
    }
}
