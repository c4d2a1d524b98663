/*
 * Video tab built on CategoryTabFragment. It supplies its own layout, tab id and video category
 * list to the base, hides the function bar, and turns the logo button into a manual refresh with
 * report pings.
 */
package com.evrovan.toptennews.main.fragment;

import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.stats.PbiReporter;

public class VideoTabFragment extends CategoryTabFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void onCategoriesLoaded() {
        // Only the video subset from CategoryManager is added when the base's categories-loaded
        // hook runs.
        addCategories(CategoryManager.getVideoCategories());
    }

    @Override
    protected void checkTabId() {
        tabId = "video";
    }

    @Override
    public void initView() {
        super.initView();

        mContentView.findViewById(R.id.top_ten_logo_btn).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Tapping the logo is the only refresh path this tab adds, because
                // isSwipeRefreshEnabled returns false.
                newsContainer.refresh();
                PbiReporter.pingClickLogo();
                PbiReporter.pingNewsRefreshAction(false, 2);
            }
        });

        // The function bar from the shared layout is hidden for this tab.
        mContentView.findViewById(R.id.tab_function_bar).setVisibility(View.GONE);
    }

    @Override
    protected View getTopBarUpView() {
        return mContentView.findViewById(R.id.top_margin_layout);
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return false;
    }

}
