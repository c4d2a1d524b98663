/*
 * The home tab of the main screen. It loads channels into the category bar, first running
 * CategoryTask when ChannelManager has none. It sets up the logo button, which refreshes the list,
 * and the category edit button. On every resume, and each time it is shown again, it requests
 * read-task info and floating pendant settings. Responses come back through static callbacks that
 * hold weak references, then update the bar's read-task badge and the floating pendant image.
 */
package com.evrovan.toptennews.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.category.CategoryConfig;
import com.evrovan.toptennews.category.categoryedit.view.CategoryEditActivity;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.base.task.WelcomeDispatcher;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.main.callback.MainTabCallback;
import com.evrovan.toptennews.newslist.NewsListManager2;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.CommonPrefs;
import com.evrovan.toptennews.welcome.startup.CategoryTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HomeFragment extends CategoryTabFragment implements MainTabCallback {
    /**
     * Shown or hidden according to the rule field of the pendant response.
     */
    private SimpleDraweeView floatingPendant;
    /**
     * Created only if the app is in the foreground when initView runs; otherwise it stays null,
     * which is why the edit handler checks it.
     */
    protected NewsListManager2 newsListManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_toutiao;
    }

    @Override
    protected void onCategoriesLoaded() {
        int channelSize = ChannelManager.getInstance().getChannelCount();
        // With no channels yet, CategoryTask runs first, and addCategories runs in its callback
        // whatever the result flag says. Otherwise the channels are added at once.
        if (channelSize <= 0) {
            WelcomeDispatcher.getInstance().execute(new CategoryTask(), new WelcomeDispatcher.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    addCategories(ChannelManager.getInstance().getChannels());
                }
            });
        } else {
            addCategories(ChannelManager.getInstance().getChannels());
        }
    }

    @Override
    protected void checkTabId() {
        // Sets tabId instead of checking it, so the base check cannot fail here, and tabId is
        // "home" before initView hands it to the container.
        this.tabId = "home";
    }

    @Override
    public void initView() {
        super.initView();
        floatingPendant = (SimpleDraweeView) mContentView.findViewById(R.id.floating_pendant);
        mContentView.findViewById(R.id.top_ten_logo_btn).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                newsContainer.refreshCurrentPage();
                PbiReporter.pingClickLogo();
                PbiReporter.pingNewsRefreshAction(false, 2);
            }
        });
        mContentView.findViewById(R.id.category_edit_button_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses a playing video page before the edit screen opens.
                closeVideoPage();
                Intent intent = new Intent(getActivity(), CategoryEditActivity.class);
                // The activity starts the edit screen, not the fragment, so the result goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.activity_alpha_in, 0);
                SeNewsApplication.setInForeground(false);
                if (newsListManager != null) {
                    newsListManager.setEditing(true);
                    newsListManager.dismissTip(true);
                }
            }
        });
        // Runs last in initView, after the button listeners are set.
        initNewsListManager();
    }

    @Override
    protected View getTopBarContentView() {
        return mContentView.findViewById(R.id.top_bar_content_layout);
    }

    @Override
    protected View getTopBarUpView() {
        return mContentView.findViewById(R.id.top_bar_up);
    }

    @Override
    public void onPageSelected(int position, boolean selectFirst) {
        reloadCategories(position, selectFirst);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    private void initNewsListManager() {
        if (SeNewsApplication.isInForeground() && newsListManager == null) {
            newsListManager = new NewsListManager2();
            newsListManager.attach(getActivity());
        }
    }

    /**
     * Clears the selection and the category config, then reinserts subscribed channels. The
     * channel at array index 0 is skipped whether or not it is subscribed. For example, [A, B, C]
     * all subscribed inserts B and C only. Unlike addCategories, there is no null check on the
     * channel array.
     */
    public void reloadCategories(int position, boolean selectFirst) {
        categoryManager.resetSelection(true);
        CategoryConfig.getInstance().reset();
        Channel[] channels = ChannelManager.getInstance().getChannels();
        int idx = 0;
        for (Channel c : channels) {
            // 跳过第一个频道
            if (c.isSubscribed() && idx != 0) {
                categoryManager.insertChannel(c, false);
                ApiConfig.getInstance().addCategory(c.getName());
            }
            idx++;
        }
        newsContainer.notifyCategoriesChanged();
        // A nonzero position or selectFirst selects that channel; position 0 without selectFirst
        // keeps the current selection and only records it.
        if (position != 0 || selectFirst) {
            categoryManager.selectChannel(position);
        } else {
            SeNewsApplication.putTabContent(categoryManager.getCurrentName(), categoryManager
                    .getCurrentValue());
        }
        refreshVideoTabState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are sent on every resume, and their responses update the views
        // asynchronously.
        requestReadTaskInfo();
        requestPendant();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The requests repeat only when the tab becomes visible, but category bar tips are
        // dismissed on every change, whether shown or hidden.
        if (!hidden) {
            requestReadTaskInfo();
            requestPendant();
        }
        if (categoryTabBar != null) {
            categoryTabBar.dismissTips();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryTabBar != null) {
            categoryTabBar.dismissTips();
        }
    }

    /**
     * Static, holding only a weak reference, so a pending request does not keep the fragment
     * alive. A response that arrives after the fragment is collected is dropped, and errors are
     * only passed to the parent class.
     */
    private static class ReadTaskCallback extends JsonCallback {
        private WeakReference<HomeFragment> homeRef;

        ReadTaskCallback(HomeFragment home) {
            homeRef = new WeakReference<>(home);
        }

        @Override
        public void onResponse(Object result, int statusCode) {
            super.onResponse(result, statusCode);
            // JsonCallback parses the body into a JSONObject.
            JSONObject response = (JSONObject) result;
            if (homeRef.get() != null) {
                homeRef.get().handleReadTaskResponse(response);
            }
        }

        @Override
        public void onError(okhttp3.Call request, Exception e) {
            super.onError(request, e);
        }
    }

    /**
     * Same weak-reference pattern as ReadTaskCallback, for the pendant request.
     */
    private static class PendantCallback extends JsonCallback {
        private WeakReference<HomeFragment> homeRef;

        PendantCallback(HomeFragment home) {
            homeRef = new WeakReference<>(home);
        }

        @Override
        public void onResponse(Object result, int statusCode) {
            super.onResponse(result, statusCode);
            // JsonCallback parses the body into a JSONObject.
            JSONObject response = (JSONObject) result;
            if (homeRef.get() != null) {
                homeRef.get().handlePendantResponse(response);
            }
        }

        @Override
        public void onError(okhttp3.Call request, Exception e) {
            super.onError(request, e);
        }
    }

    private void requestReadTaskInfo() {
        RequestBuilder builder = new RequestBuilder()
                .setUrl(DomainConfig.getDomain(35)).addString("user_id", UserDataManager.getUserId());
        new BaseRequest(builder, new ReadTaskCallback(this)).sendAsyncAutoWithPolicy(1);
    }

    private void requestPendant() {
        RequestBuilder builder = new RequestBuilder()
                .setUrl(DomainConfig.getDomain(33));
        new BaseRequest(builder, new PendantCallback(this)).sendAsyncAutoWithPolicy(1);
    }

    /**
     * optInt gives 0 for a missing or non-numeric need_read_cnt, so such a response shows the task
     * as finished. For example, 3 sets the badge to 3, 0 shows finished, and a negative value
     * leaves the bar unchanged. The raw JSON is saved to AppConfig even when the bar is null.
     */
    private void handleReadTaskResponse(JSONObject response) {
        if (response != null) {
            int needCount = response.optInt("need_read_cnt");
            if (categoryTabBar != null) {
                if (needCount == 0) {
                    categoryTabBar.showReadTaskFinished();
                } else if (needCount > 0) {
                    categoryTabBar.setReadTaskNum(needCount);
                }
            }
            AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info, response.toString());
        }
    }

    /**
     * optString gives an empty string for missing keys, so a missing version, image or link
     * returns early and leaves the pendant as it was. Rule 1 always shows the pendant. Rule 2
     * shows it until the first click. Rule 3, any other value, or a missing rule (optInt gives 0)
     * hides it.
     */
    private void handlePendantResponse(JSONObject response) {
        if (response != null) {
            int rule = response.optInt("rule");
            final String version = response.optString("version");
            final String imgUrl = response.optString("img_url");
            final String srcUrl = response.optString("src_url");
            if (TextUtils.isEmpty(version) || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(srcUrl)) {
                return;
            }

            if (rule == 1) {
                floatingPendant.setImageURI(Uri.parse(imgUrl));
                floatingPendant.setVisibility(View.VISIBLE);
                floatingPendant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Common parameters are appended before the link is passed to
                        // YKWebActivity as page_url.
                        String url = UrlBuilder.appendCommonParams(srcUrl);
                        Intent intent = new Intent(getContext(), YKWebActivity.class);
                        intent.putExtra("page_url", url);
                        startActivity(intent);
                    }
                });
            } else if (rule == 2) {
                // The version string is the preference key, so a response with a new version shows
                // the pendant again even after an earlier one was clicked.
                if (!CommonPrefs.getBoolean(version, false)) {
                    floatingPendant.setImageURI(Uri.parse(imgUrl));
                    floatingPendant.setVisibility(View.VISIBLE);
                    floatingPendant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is stored before the page opens, so later responses with
                            // the same version keep the pendant hidden.
                            CommonPrefs.setBoolean(version, true);
                            floatingPendant.setVisibility(View.GONE);

                            String url = UrlBuilder.appendCommonParams(srcUrl);
                            Intent intent = new Intent(getContext(), YKWebActivity.class);
                            intent.putExtra("page_url", url);
                            startActivity(intent);
                        }
                    });
                } else {
                    floatingPendant.setVisibility(View.GONE);
                }
            } else if (rule == 3) {
                floatingPendant.setVisibility(View.GONE);
            } else {
                floatingPendant.setVisibility(View.GONE);
            }
        }
    }
}
