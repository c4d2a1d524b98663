/*
 * Callback a news list page uses to report load start and completion, data updates, scrolling,
 * refresh results and refresh-state changes.
 */
package com.evrovan.toptennews.newslist.view.page;

public interface NewsListPageCallback {

  void onLoadStart();

  void onDataUpdated(int totalCount, boolean broken, long updateTime);

  void onScrolled(int offset);

  void onLoadComplete(int newsCount);

  void onRefreshed(int newsCount);

  void onRefreshStateChanged(boolean isRefreshing);

}
