/*
 * Recommend-channel page that adds a floating refresh tip over the video page's list. The tip view
 * is created lazily on the first showRefreshTip, added to the list's frame layout and reused
 * afterwards. Tapping it dismisses it with the loading flag set. The dismissal callback starts a
 * refresh only when it reports an animated end. A refresh that begins any other way dismisses the
 * tip with the flag cleared. The shared RefreshTipTimer singleton decides when refreshTipIfNeeded
 * shows the tip, and it is reset after each showing and on page leave for qualifying pages.
 */
package com.evrovan.toptennews.newslist.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.newslist.NewsRefreshTipView;
import com.evrovan.toptennews.newslist.RefreshTipTimer;
import com.evrovan.toptennews.newslist.presenter.RecommendListController;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;
import com.evrovan.toptennews.stats.PbiReporter;

public class NewsListRecommendPage extends NewsListVideoPage {

  private NewsRefreshTipView refreshTipView;

  public NewsListRecommendPage(Context context) {
    super(context);
  }

  public NewsListRecommendPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NewsListRecommendPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onRefreshBegin() {
    super.onRefreshBegin();
    // Dismisses any visible tip with loading false, since the refresh is already under way.
    setRefreshTipState(false);
  }

  @Override
  public void onPageLeave() {
    super.onPageLeave();
    // The timer is reset only for pages where shouldShowRefreshTip holds, so other channels leave
    // it untouched.
    if (shouldShowRefreshTip()) {
      RefreshTipTimer.getInstance().reset();
    }
  }

  @Override
  public void onLoadComplete(int newsCount) {
    // A positive count first runs onLoadStart, before load-more is finished and the content is
    // shown.
    if (newsCount > 0) {
      onLoadStart();
    }

    if (loadLayout.isLoadingMore()) {
      // A count of zero or less is passed as the second flag, so an empty load finishes the
      // load-more differently.
      setLoadMoreState(true, newsCount <= 0);
    }

    if (newsCount > 0) {
      showContent();
    }

    // Only a RecommendListController receives the result count; any other controller is skipped.
    if (controller instanceof RecommendListController) {
      ((RecommendListController) controller).onRefreshResult(newsCount);
    }
  }

  /**
   * True only for main-type pages whose channel data source is not enabled. category must be
   * non-null here.
   */
  private boolean shouldShowRefreshTip() {
    String channelName = category.getName();
    return PageType.e_type_main == pageType &&
        !ToutiaoRequestParams.isDataSourceEnabled(channelName);
  }

  public void refreshTipIfNeeded() {
    // After a showing, the timer is reset, so the tip is not shown again until the timer says so.
    if (RefreshTipTimer.getInstance().shouldShowTip()) {
      showRefreshTip();
      RefreshTipTimer.getInstance().reset();
    }
  }

  private void showRefreshTip() {
    // The view is built and attached once; later calls only make it visible and replay show().
    if (refreshTipView == null) {
      refreshTipView = new NewsRefreshTipView(getContext());

      refreshTipView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          setRefreshTipState(true);
          PbiReporter.pingNewsRefreshAction(false, 4);
        }
      });

      refreshTipView.setOnDismissEndListener(new NewsRefreshTipView.OnDismissEndListener() {
        @Override
        public void onDismissEnd(boolean isAnimated) {
          // Whether or not a refresh starts, the view is hidden at the end of the dismissal.
          if (isAnimated) {
            startRefresh();
          }

          refreshTipView.setVisibility(GONE);
        }
      });

      int height = getResources().getDimensionPixelOffset(R.dimen.news_refresh_tip_height);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT, height);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      params.topMargin = getResources().getDimensionPixelOffset(R.dimen.news_refresh_tip_margin_top);

      // The page layout must contain a FrameLayout with id layout_list, otherwise the cast throws
      // ClassCastException.
      FrameLayout listLayout = (FrameLayout) findViewById(R.id.layout_list);
      listLayout.addView(refreshTipView, params);
    }

    refreshTipView.setVisibility(VISIBLE);

    refreshTipView.show();
  }

  /**
   * Does nothing until the tip has been shown once, because the view is only created in
   * showRefreshTip.
   */
  private void setRefreshTipState(boolean isLoading) {
    if (refreshTipView != null) {
      refreshTipView.dismiss(isLoading);
    }
  }

}
