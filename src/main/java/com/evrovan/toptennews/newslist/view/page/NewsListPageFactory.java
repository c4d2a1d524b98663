/*
 * Picks the page class for a channel by its exact name: the recommend name, two video names, the
 * SiBi name and the local name each map to a dedicated page. Any other name, including the one
 * explicit base-page case, gets a plain NewsListBasePage.
 */
package com.evrovan.toptennews.newslist.view.page;

import android.content.Context;

public class NewsListPageFactory {

  public static NewsListBasePage createPage(Context context, String channelName) {
    NewsListBasePage result;

    // Switching on a String throws NullPointerException when channelName is null, and matching is
    // exact and case-sensitive.
    switch (channelName) {
      case "推荐":
        result = new NewsListRecommendPage(context);
        break;
      case "大图视频":
      case "视频":
        result = new NewsListVideoPage(context);
        break;
      case "撕逼":
        result = new NewsListSiBiPage(context);
        break;
      case "本地":
        result = new NewsListLocalPage(context);
        break;
      case "收藏":
        result = new NewsListBasePage(context);
        break;
      default:
        result = new NewsListBasePage(context);
        break;
    }

    return result;
  }

}
