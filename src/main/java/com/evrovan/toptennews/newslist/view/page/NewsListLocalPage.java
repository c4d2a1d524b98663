package com.evrovan.toptennews.newslist.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.viewgroup.LoadingProgressBar;

public class NewsListLocalPage extends NewsListBasePage {
    public NewsListLocalPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsListLocalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsListLocalPage(Context context) {
        super(context);
    }

    @Override
    public boolean isListEmpty() {
        // One adapter row still counts as empty; for example, 1 row gives true.
        return listAdapter.getCount() <= 1;
    }

    @Override
    public void showEmptyState () {
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        final LoadingProgressBar pb_loading = (LoadingProgressBar)findViewById(R.id.pb_loading);
        pb_loading.cancel();

        // refreshComplete runs before the local background is shown; the shared empty layout is not used and is
        // not set as the list's empty view.
        refreshLayout.refreshComplete();

        View emptyView = findViewById(R.id.local_news_list_bg);
        emptyView.setVisibility(View.VISIBLE);
    }
}
