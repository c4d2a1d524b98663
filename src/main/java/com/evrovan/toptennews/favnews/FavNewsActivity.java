/*
 * Shows the favorites news list on a slidable detail-style screen. onCreate inflates the layout,
 * applies the skin, binds the list page to a fixed channel key with the favorites page type and
 * refreshes it at once. It also wires an edit toggle and a back button, and hides the toggle when
 * the stored item count for that key is zero. The activity registers on the default EventBus and
 * the skin listener set in onCreate and leaves both in onDestroy; both event handlers restart
 * loading of the list on the main thread.
 */
package com.evrovan.toptennews.favnews;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.event.ActivityTypeHolder;
import com.evrovan.toptennews.event.RecycleEvent;
import com.evrovan.toptennews.newslist.view.page.NewsListFavPage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavNewsActivity extends DetailActivity {
    NewsListFavPage newsListPage;

    @Override
    protected boolean isSlidable() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_news);
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
        newsListPage = (NewsListFavPage) findViewById(R.id.news_list_fav_page);
        // The channel key must match the key passed to getItemCount below, so the list and the
        // edit toggle's visibility refer to the same stored items.
        Channel focusChannel = new Channel("__收藏__", 0, "", "", "");
        newsListPage.initPage(FavNewsActivity.this, focusChannel, PageType.e_type_fav);
        newsListPage.onRefresh();
        // Paired with removeListener in onDestroy, so the list is restyled on skin changes only
        // while the activity exists.
        SkinBinder.addListener(newsListPage);

        View editButton = findViewById(R.id.fav_edit);
        editButton.setClickable(true);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Edit mode is derived from the label shown at click time: the first text enters
                // edit mode and swaps to the second, and any other text leaves edit mode, so label
                // and mode stay in step only while nothing else sets this text.
                boolean isInEditMode = false;
                if (textView.getText().toString().equals("编辑")) {
                    isInEditMode = true;
                    textView.setText("完成");
                } else {
                    textView.setText("编辑");
                }
                FavNewsActivity.this.newsListPage.setEditMode(isInEditMode);
            }
        });

        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavNewsActivity.this.finish();
                // Called after finish so that closing plays the slide animations.
                FavNewsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        int itemCount = ApiConfig.getInstance().getItemCount("__收藏__");
        // Visibility is decided once, at creation; INVISIBLE keeps the button's layout space.
        findViewById(R.id.fav_edit).setVisibility(itemCount == 0 ? View.INVISIBLE : View.VISIBLE);
        // Events arrive only after this point, when newsListPage is already set; the handlers
        // still guard against null.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinBinder.removeListener(newsListPage);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJokeEvent(ActivityTypeHolder holder) {
        if (newsListPage != null) {
            // Events raised by the favorites page type itself are ignored, so only other screens
            // trigger a reload here.
            if (holder.getActivityType() != PageType.e_type_fav) {
                newsListPage.onLoadStart();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecycleEvent(RecycleEvent clearStatus) {
        if (newsListPage != null) {
            // Every RecycleEvent reloads the list, whatever its source.
            newsListPage.onLoadStart();
        }
    }
}
