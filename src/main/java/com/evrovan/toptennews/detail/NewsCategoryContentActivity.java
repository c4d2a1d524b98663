package com.evrovan.toptennews.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.newslist.view.page.NewsListBasePage;
import com.evrovan.toptennews.presenter.BasePresenter;

/**
 * One news category on its own screen (the "more GIF / more jokes" link of a list). The category
 * name comes in the "category" extra; the list page shows its refresh tips only inside this screen.
 */
public class NewsCategoryContentActivity extends BaseActivity {

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color;
    }

    @Override
    protected boolean isSlidable() {
        return true;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tag_beauty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

        String category = getIntent().getStringExtra("category");
        // The subscribed channel of that name keeps its request name; an unknown name is asked for
        // as is.
        Channel channel = CategoryManager2.getInstance().findChannelByName(category);
        if (channel == null) {
            channel = new Channel(category, 1, category, null, category);
        }
        NewsListBasePage page = (NewsListBasePage) findViewById(R.id.beauty_list);
        page.initPage(this, channel, PageType.e_type_category_content);
        page.onRefresh();

        ((TextView) findViewById(R.id.title_tv)).setText(category);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void applyStatusBar() {
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
    }
}
