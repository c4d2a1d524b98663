/*
 * Shows a news list filtered by one tag, with the tag's title in a header and a back button.
 * start() puts the tag id and title into the intent; onCreate turns them into a Channel, hands it
 * to the NewsListBasePage in the layout with the tag-beauty page type, and starts the first load
 * at once.
 */
package com.evrovan.toptennews.detail.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.newslist.view.page.NewsListBasePage;
import com.evrovan.toptennews.presenter.BasePresenter;

public class BeautyTagDetailActivity extends BaseActivity {
  /**
   * The id goes under "search_word" and is read back in onCreate as the channel keyword; the slide
   * transition is applied only when the caller is an Activity, since a plain Context has no window
   * transition to override.
   */
  public static void start(Context ctx, String id, String title) {
    Intent intent = new Intent(ctx, BeautyTagDetailActivity.class);
    intent.putExtra("search_word", id);
    intent.putExtra("title", title);
    ctx.startActivity(intent);
    if (ctx instanceof Activity) {
      ((Activity)ctx).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
  }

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
    // Skin settings are applied across the whole window's view tree once the layout is in place.
    SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

    String keyword = getIntent().getStringExtra("search_word");
    String title = getIntent().getStringExtra("title");
    NewsListBasePage page = (NewsListBasePage) findViewById(R.id.beauty_list);

    Channel channelItem = new Channel(keyword, 1, title, null, "Beauty");
    page.initPage(this, channelItem, PageType.e_type_tag_beauty);
    // Loads the first page right away instead of waiting for a user refresh.
    page.onRefresh();

    TextView tvTitle = (TextView) findViewById(R.id.title_tv);
    tvTitle.setText(title);

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        // Plays the reverse of the slide used by start().
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void applyStatusBar() {
    SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
  }
}
