/*
 * List page that plays videos inline and acts as the view decorator for video items. initPage
 * builds a PlayerEvents controller from the hosting activity's player host and an overlay wrapper,
 * then registers the page on EventBus; detaching unregisters it. Video info requests carry a
 * VideoInfoEvent listener that is handled in onToutiaoVideoInfoGet on the main thread. There the
 * base64 play URL is decoded into the item, and playback starts only when the event carries this
 * page's id. Leaving the page, refreshing and recycling all stop or pause the player.
 */
package com.evrovan.toptennews.newslist.view.page;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.evrovan.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.viewgroup.AbsolutePosFrameLayoutWrapper;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoVideoInfoRequest;
import com.evrovan.toptennews.newsitem.streategy.VideoItemStrategy;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoHost;
import com.evrovan.toptennews.video.view.ViewDecorator;
import com.evrovan.toptennews.video.impl.PlayerEvents;
import com.evrovan.toptennews.video.impl.VideoPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListVideoPage extends NewsListBasePage implements ViewDecorator {

  private PlayerEvents videoController;
  /**
   * This page's identity hash is stamped on each video info request. Every registered page
   * receives the same event type, so only the page that asked acts on it.
   */
  private int pageId;

  public NewsListVideoPage(Context context) {
    super(context);
  }

  public NewsListVideoPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NewsListVideoPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void refreshVideoCategory() {
    // Only the two video channel names refresh the video category. category may still be null at
    // this point, hence the check.
    if(category != null && ("大图视频".equals(category.getName()) || "视频".equals(category.getName()))) {
      CategoryManager.refreshVideoCategory();
    }
  }

  @Override
  public void onPageInit() {
    super.onPageInit();
    refreshVideoCategory();
  }

  public void reportPageClose() {
    setVideoState(true, VideoPlayer.PauseReason.PageClose);
  }

  @Override
  public void onPageLeave() {
    // The player is paused before the base page handles leaving.
    reportPageClose();
    super.onPageLeave();
  }

  @Override
  public void startRefresh() {
    super.startRefresh();
    // The pause happens after the base refresh has started.
    reportPageClose();
  }

  @Override
  public void setViewVisible(View view, boolean visible) {
    VideoItemStrategy.ViewHelper.setViewVisible(view, visible);
  }

  @Override
  public View wrapView(View view) {
    return VideoItemStrategy.ViewHelper.wrapView(view);
  }

  @Override
  public void initPage(Activity activity, Channel channel, PageType pageType) {
    // The activity must implement VideoHost and contain an AbsolutePosFrameLayoutWrapper with id
    // list_video_wrapper, or these casts throw.
    VideoPresenter playerHost = ((VideoHost) activity).getPlayerHost();
    AbsolutePosFrameLayoutWrapper overlayWrapper =
        (AbsolutePosFrameLayoutWrapper) activity.findViewById(R.id.list_video_wrapper);

    super.initPage(activity, channel, pageType);
    // The controller is built after super.initPage, so it receives listView in whatever state that
    // call leaves it.
    videoController = new PlayerEvents(this, listView, playerHost, overlayWrapper);
    pageId = hashCode();
    // Registered only here. The matching unregister is in onDetachedFromWindow.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // videoController is only assigned in initPage, so the page must have been initialised before
    // it is detached.
    videoController.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }

  public void onVideoItemClick(NewsItem newsItem, View view) {
    videoController.bindAnchor(newsItem, view);
  }

  public void stopVideo() {
    videoController.stopPlay(false, VideoPlayer.PauseReason.PageClose);
  }

  public void setVideoState(boolean pause, VideoPlayer.PauseReason reason) {
    videoController.stopPlay(pause, reason);
  }

  public void playBigVideo(View view, MediaInfo mediaInfo) {
    // Taps on a big video are ignored while the list is refreshing.
    if (isRefreshing()) {
      return;
    }

    openVideoDetail(mediaInfo);
    videoController.playItem(view, mediaInfo);
  }

  private void openVideoDetail(MediaInfo mediaInfo) {
    // Sends a fire-and-forget request for the big-video content, built from the media's url, ids
    // and labels with the VideoListBig ordinal as item type; its result is not used here.
    ContentRequest request = new ContentRequest().buildVideoRequest(
        getContext(),
        mediaInfo.url,
        NewsItem.ItemType.VideoListBig.ordinal(),
        "default",
        SeNewsApplication.getTabContent(),
        mediaInfo.getPrimaryIdText(),
        mediaInfo.getSecondaryIdText(),
        mediaInfo.getLeftLabel(),
        mediaInfo.getRightLabel());
    BaseRequest baseRequest = new BaseRequest(request);
    baseRequest.sendAsyncWithPolicy(1);
  }

  public void playVideo(View view, VideoFeedItem videoFeedItem) {
    // Manual play: autoPlay is passed as false.
    requestVideoInfo(view, videoFeedItem, false);
  }

  private void requestVideoInfo(View view, VideoFeedItem videoFeedItem, boolean autoPlay) {
    // The info request goes to the URL the item builds. The listener carries the item, view,
    // autoPlay flag and pageId back to the subscriber.
    String docUrl = videoFeedItem.buildVideoUrl();
    ToutiaoVideoInfoRequest videoInfoRequest = new ToutiaoVideoInfoRequest.Builder(getContext())
        .setUrl(docUrl)
        .setListener(new VideoInfoEvent(videoFeedItem, view, autoPlay, pageId))
        .build();
    videoInfoRequest.sendAsyncAuto();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onToutiaoVideoInfoGet(VideoInfoEvent event) {
    // An event with a null result is ignored entirely; the result is assumed to be a JSONObject.
    if (event != null && event.mResult != null) {
      JSONObject jsonObject = (JSONObject) event.mResult;
      try {
        int code = jsonObject.getInt("code");
        String message = jsonObject.getString("message");
        // Only code 0 with message "success" rewrites the item's URLs. Any other response, or a
        // missing field caught below, keeps the existing URLs and still reaches the play step.
        if (code == 0 && "success".equals(message)) {
          String url;
          JSONObject data = jsonObject.getJSONObject("data");
          JSONObject videoList = data.getJSONObject("video_list");
          JSONObject video = videoList.getJSONObject("video_1");
          String encodedMainUrl = video.getString("main_url");
          // The regex "\\n" removes line breaks before base64 decoding. The decoded bytes become
          // the URL using the platform default charset.
          encodedMainUrl = encodedMainUrl.replaceAll("\\n", "");
          byte[] videoUrlBytes = android.util.Base64.decode(encodedMainUrl, android.util.Base64.DEFAULT);
          url = new String(videoUrlBytes);

          // Both url and videoUrl receive the decoded address.
          event.videoItem.url = url;
          event.videoItem.videoUrl = url;
        }
      } catch (JSONException e) {
      }

      // Only the page whose hashCode was stamped on the request plays the video or shows the error
      // toast; other pages drop the event.
      if (event.requestId == pageId) {
        if (event.videoItem != null) {
          videoController.startPlayAt(event.videoView, event.videoItem, true, event.autoPlay);
        } else {
          ToastCustom.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void recycle() {
    super.recycle();
    // Passes pause as false, unlike page leave and refresh, which pass true.
    setVideoState(false, VideoPlayer.PauseReason.PageClose);
  }

  /**
   * Request listener that doubles as the EventBus event type, carrying the item, its view, the
   * autoPlay flag and the requesting page id.
   */
  private static class VideoInfoEvent extends JsonCallback {
    public VideoFeedItem videoItem;
    public View videoView;
    public boolean autoPlay;
    public int requestId;

    public VideoInfoEvent(VideoFeedItem videoItem, View videoView, boolean autoPlay, int requestId) {
      this.videoItem = videoItem;
      this.videoView = videoView;
      this.autoPlay = autoPlay;
      this.requestId = requestId;
    }
  }
}
