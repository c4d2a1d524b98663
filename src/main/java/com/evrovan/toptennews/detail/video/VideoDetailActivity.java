/*
 * Hosts a video player above a two-page vertical scroller: the first page holds the title and
 * related videos, the second the comment list. onCreate takes the intent's news item as a
 * MediaInfo, reports a play event, starts playback through loadVideoInfo and requests related
 * content; without a MediaInfo the page closes. showVideo switches the page to another video in
 * place by clearing related items, rebinding title and counts, reloading comments and related
 * content, and restarting playback. The VideoPresenter built in createLifecycleHandler handles
 * playback, back presses and the full-screen callbacks, which toggle system bars and the info
 * panels. Subclasses override loadVideoInfo and loadRelativeNews to change the data source.
 */
package com.evrovan.toptennews.detail.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.comment.ui.RefreshNotifier;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.FullScreenUtils;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;
import com.evrovan.toptennews.common.ui.viewgroup.DoubleScrollViewVertical;
import com.evrovan.toptennews.detail.DetailCommentListActivity;
import com.evrovan.toptennews.detail.DetailNavigator;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.relativenews.RelativeNewsLayout;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.video.impl.PlayerOrientationController;
import com.evrovan.toptennews.video.impl.VideoInfoAdapter;
import com.evrovan.toptennews.video.impl.VideoPlayerController;
import com.evrovan.toptennews.video.impl.VideoPresenter;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.LifecycleListener;
import com.evrovan.toptennews.video.view.VideoHost;
import com.evrovan.toptennews.video.view.VideoViewListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class VideoDetailActivity extends DetailCommentListActivity implements VideoHost {
    private static final String TAG = VideoDetailActivity.class.getSimpleName();

    @Override
    protected boolean isCommentButtonEnabled(View v) {
        // A comment-button tap flips the scroller between its title page and its comment page, and
        // the button always reports itself enabled.
        if (doubleScrollView != null)
            doubleScrollView.switchPage();
        return true;
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    private boolean destroyed = false;
    /**
     * Set to true by showVideo when the page switches to another video; nothing in this class
     * resets it.
     */
    protected boolean videoInfoShown;
    /**
     * Sent as "about" or "default" in loadRelativeNews. bindVideoInfo resets it from the
     * "from_about" intent extra, and showVideo then overwrites that with its own argument.
     */
    private boolean fromAbout;
    View playerRoot;
    LifecycleListener playerView;
    private View statusBarBg;

    DoubleScrollViewVertical doubleScrollView;
    protected VideoPresenter player;
    RelativeNewsLayout relativeNewsLayout;
    private NewsListCallback relativeNewsAdapter;
    /**
     * Accumulates across showRelativeNews calls; only showVideo clears it.
     */
    private List<NewsItem> relativeNewsList = new ArrayList<NewsItem>();
    private TextView videoSourceView;
    private TextView contentFromView;
    private View sourceArrow;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        commentLayout = R.layout.activity_video_detail;
    }

    @Override
    protected void initCommentViews() {
        super.initCommentViews();
        // Order matters here: initSourceViews must find the source views before bindVideoInfo
        // attaches click listeners to them, and initInfoScroll must set doubleScrollView before
        // initRelativeNews searches inside it.
        initSourceViews();
        setupStatusBar();
        // The first play count and thumbnail come from intent extras; later videos rebind from
        // their MediaInfo in showVideo.
        bindVideoInfo(getIntent().getStringExtra("play_count"), getIntent().getStringExtra("video_thumb"));
        initInfoScroll();
        initRelativeNews();
        setupComments();
        SkinBinder.applyTagStringTree(getWindow().getDecorView());
    }

    private void initSourceViews() {
        videoSourceView = (TextView) findViewById(R.id.video_source);
        contentFromView = (TextView) findViewById(R.id.content_from);
        sourceArrow = findViewById(R.id.source_arrow);
        if (sourceArrow != null) {
            // The arrow that reveals the source link is shown only when the SHOW_VIDEO_SOURCE
            // cloud flag is on.
            if (CloudConfig.getBooleanValue(CloudConfigKey.SHOW_VIDEO_SOURCE)) {
                sourceArrow.setVisibility(View.VISIBLE);
            } else {
                sourceArrow.setVisibility(View.GONE);
            }
        }
    }

    private void setupComments() {
        commentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Every change in the comment adapter re-runs openCommentList, so the list's visibility
        // follows the comment count.
        commentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                openCommentList();
            }
        });
    }

    private void setupStatusBar() {
        // Translucent status bars start at API 19, so only there is the background view sized to
        // the status bar height and shown.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarBg = findViewById(R.id.status_bar_bg);
            ViewGroup.LayoutParams params = statusBarBg.getLayoutParams();
            params.height = StatusBarUtils.getStatusBarHeight(this);
            if (statusBarBg != null) {
                statusBarBg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RefreshNotifier.getInstance().addListener(this);
        MediaInfo mediaInfo = null;
        if (getNewsItem() != null && getNewsItem() instanceof MediaInfo) {
            mediaInfo = (MediaInfo) getNewsItem();
        }
        // Without a MediaInfo item nothing is reported or loaded and the page closes.
        if (mediaInfo != null) {
            // fromAbout is false because the first video comes from the intent rather than from
            // the related list.
            reportPlayEvent(mediaInfo, false);
            loadVideoInfo(mediaInfo, false);
            loadRelativeNews();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SeNewsApplication.setChannel("VideoDetailActivity");
    }

    @Override
    public void onContentRefresh() {
        super.onContentRefresh();
        // A content refresh also reapplies font sizes to the related-news list.
        relativeNewsLayout.applyFontSizes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player container is set to full screen each time the activity becomes visible.
        getPlayerHost().getVideoContainer().setFullScreen(true);
    }

    public void markDestroyed() {
        destroyed = true;
    }

    @Override
    protected boolean shouldTrackRead() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!destroyed) markDestroyed();
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume back. Otherwise an open panel collapses, and
        // only at panel level 0 does the page finish with the slide-out animation.
        if (player.onBackPressed())
            return;
        if (panelLevel > 0)
            collapse();
        else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void performAction(int item) {
    }

    @Override
    public void collapse() {
        // Only level 1 has an action, dismissing the composer; other levels leave the panel as it
        // is.
        if (panelLevel == 1)
            dismissComposer();
    }

    @Override
    public int getColor() {
        return Color.BLACK;
    }

    @Override
    public void onShowed() {
        // Hides the system bars, the info scroller and the comment bar, sets display mode 3 and
        // disables swipe-back; onWindowBlur undoes each step and sets mode 6 instead.
        FullScreenUtils.hideStatusBar(this);
        FullScreenUtils.hideNavigationBar(this);
        if (doubleScrollView != null) {
            doubleScrollView.setVisibility(View.GONE);
        }
        hideCommentBar();
        player.getVideoContainer().getVideoView().setDisplayMode(3);
        if (statusBarBg != null) {
            statusBarBg.setVisibility(View.GONE);
        }
        setSlideEnabled(false);
    }

    @Override
    public void onWindowFocus() {
        FullScreenUtils.hideStatusBar(this);
        FullScreenUtils.hideNavigationBar(this);
        if (doubleScrollView != null) {
            doubleScrollView.setVisibility(View.GONE);
        }
        hideCommentBar();
        player.getVideoContainer().getVideoView().setDisplayMode(3);
        // statusBarBg is assigned only in setupStatusBar on API 19 and above, so below that it
        // stays null.
        if (statusBarBg != null && Build.VERSION.SDK_INT >= 19) {
            statusBarBg.setVisibility(View.GONE);
        }
        setSlideEnabled(false);
    }

    @Override
    public void onWindowBlur() {
        FullScreenUtils.showStatusBar(this);
        FullScreenUtils.showNavigationBar(this);
        if (doubleScrollView != null) {
            doubleScrollView.setVisibility(View.VISIBLE);
        }
        showCommentBar();
        player.getVideoContainer().getVideoView().setDisplayMode(6);
        if (statusBarBg != null && Build.VERSION.SDK_INT >= 19) {
            statusBarBg.setVisibility(View.VISIBLE);
        }
        setSlideEnabled(true);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public VideoPresenter getPlayerHost() {
        return player;
    }

    @Override
    public void onStop2() {
        // Routed through onBackPressed so the player and panels can consume it just as they would
        // a back press.
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        // Configuration changes are forwarded to the orientation controller once it exists.
        if (playerView != null)
            playerView.onConfigurationChanged(conf);
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        // playerRoot must be looked up before the controller is built, since the controller
        // receives it.
        findPlayerRoot();
        playerView = new PlayerOrientationController(this);
        VideoPlayerController videoPlayerController = new VideoPlayerController(playerRoot, playerView, new VideoViewListener() {
            @Override
            public void onVideoBound(VideoMetadata videoMetadata) {
                // Each time the player binds new metadata, the page's current news item is passed
                // to onItemChanged.
                onItemChanged(getNewsItem(), 4);
            }
        });
        // The USE_IJKPLAYER cloud flag selects player type 0 when set and 1 otherwise.
        int playerType = (CloudConfig.getBooleanValue(CloudConfigKey.USE_IJKPLAYER) ? 0 : 1);
        player = new VideoPresenter(videoPlayerController, this, 400L, new VideoStatsReporter(), playerType);
        player.setStartIndex(6);
        return player;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoDataEvent videoDataEvent) {
        if (videoDataEvent != null) {
            // State 16 only pings a failed content result (last argument 1). Any other state with
            // a result is parsed, and state 8 first pings a failure with last argument 0.
            if (videoDataEvent.state == 16) {
                PbiReporter.pingGetContentResult(false, getOriginalUrl(), 1);
            } else if (videoDataEvent.mResult != null) {
                JSONObject contentObject = null;
                if (videoDataEvent.state == 8) {
                    PbiReporter.pingGetContentResult(false, getOriginalUrl(), 0);
                }
                contentObject = (JSONObject) videoDataEvent.mResult;
                ArrayList<NewsItem> relativeNewsList = new ArrayList<NewsItem>();
                try {
                    // Related items come from url_info[0].similar_url. The share text comes from
                    // cont_trans, and optString gives "" when that key is absent.
                    JSONArray mJsonResult = contentObject.getJSONArray("url_info");
                    setShareText(contentObject.optString("cont_trans"));
                    JSONObject resultJSONObject = mJsonResult.getJSONObject(0);
                    if (resultJSONObject.has("similar_url")) {
                        JSONArray items = resultJSONObject.getJSONArray("similar_url");
                        for (int i = 0; i < items.length(); i++) {
                            // Each entry is parsed under a fixed channel label; entries the
                            // registry cannot parse come back null and are skipped.
                            NewsItem newsItem = NewsParserRegistry.getInstance().parseItem("推荐",
                                    (JSONObject) items.get(i), NewsParser.LIST_NAME, 1);
                            if (newsItem != null) {
                                relativeNewsList.add(newsItem);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs even after a JSON error partway through, showing the items parsed up to
                // that point.
                showRelativeNews(relativeNewsList);
            }
        }
    }

    protected void loadRelativeNews() {
        // Builds the request from the current URL, tab, about/default mode, referrer, ids and
        // labels; a null news item sends tag 0. The reply comes back as a VideoDataEvent to
        // onEvent.
        ContentRequest contentRequest = new ContentRequest().buildContentRequest(this,
                getOriginalUrl(), "视频", SeNewsApplication.getTabContent(),
                (fromAbout ? "about" : "default"), getRefer(), getPrimaryIdText(), getSecondaryIdText(),
                getLeftLabel(), getRightLabel(), getNewsItem() != null ? getNewsItem().tag : 0);
        VideoDataEvent videoDataEvent = new VideoDataEvent();
        videoDataEvent.setFlags(24);
        new BaseRequest(
                contentRequest, videoDataEvent
        ).sendAsyncAutoWithPolicy(1);
    }

    protected void showRelativeNews(List<NewsItem> relativeNews) {
        // Items that are not MediaInfo are wrapped, and every item is given the in-feed video
        // display type before being appended to the shared list.
        for (NewsItem item : relativeNews) {
            MediaInfo mediaInfo;
            if (!(item instanceof MediaInfo)) {
                mediaInfo = new MediaInfo(item);
            } else {
                mediaInfo = (MediaInfo) item;
            }
            mediaInfo.displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO;
            relativeNewsList.add(mediaInfo);
        }
        // An empty accumulated list leaves the layout hidden. Otherwise the whole list is handed
        // over again, and the adapter is created on first use and then reused.
        if (!relativeNewsList.isEmpty()) {
            if (relativeNewsAdapter == null) {
                relativeNewsAdapter = new NewsListCallback(this, PageType.e_type_video);
            }
            relativeNewsLayout.addNewsList(relativeNewsList, relativeNewsAdapter);
            relativeNewsLayout.setVisibility(View.VISIBLE);
            relativeNewsLayout.requestLayout();
        }
    }

    protected void loadVideoInfo(MediaInfo mediaInfo, boolean fromAbout) {
        // Play the video immediately.
        if (mediaInfo != null) {
            startPlayback(new VideoInfoAdapter(mediaInfo, VideoInfoAdapter.PageMode.Detail, VideoPlayer.PlayTrigger.UserClick, fromAbout));
        }
    }

    protected void startPlayback(VideoMetadata videoInfo) {
        // Releasing with StopToPlayNext stops the previous video before the new metadata is
        // played.
        player.release(VideoPlayer.PauseReason.StopToPlayNext);
        player.play(videoInfo);
        playerRoot.requestLayout();
    }

    @Override
    protected void openCommentList() {
        // The list shows only with more than one adapter entry and hides the empty-comment
        // markers; with zero or one entry the list itself is hidden.
        if (commentAdapter.getCount() > 1) {
            if (commentListWrapper != null) {
                commentListWrapper.findViewById(R.id.no_comment_sign).setVisibility(View.GONE);
                commentListWrapper.findViewById(R.id.comment_no_comment_header).setVisibility(View.GONE);
            }
            commentListView.setVisibility(View.VISIBLE);
        }
        else {
            commentListView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a Toutiao video: in place when this page plays Toutiao videos, otherwise in a Toutiao
     * video page of its own.
     */
    public void showToutiaoVideo(VideoFeedItem videoItem, boolean fromAbout) {
        if (isToutiaoType()) {
            showVideo(videoItem, fromAbout);
        } else {
            DetailNavigator.openToutiaoVideo(this, videoItem);
        }
    }

    public void showVideo(MediaInfo mediaInfo, boolean fromAbout) {
        // Resets the source views and scrolls back to the top, then empties the related list and
        // layout so results for the new video do not join the old ones.
        resetSourceViews();
        if (doubleScrollView != null) {
            doubleScrollView.flingBackToTop();
        }
        relativeNewsList.clear();
        relativeNewsLayout.removeAllViews();
        relativeNewsLayout.setVisibility(View.GONE);

        // The old URL is captured before setOriginalUrl replaces it, so that it becomes the new
        // video's referrer.
        String originalUrl = getOriginalUrl();
        SeNewsApplication.setPendingShare(mediaInfo);

        setSourceId(mediaInfo.sourceId);
        setOriginalUrl(mediaInfo.url);
        setTitle(mediaInfo.title);
        this.newsItem = mediaInfo;
        // Uses the first image URL as the thumbnail, or null when the item has no images.
        bindVideoInfo(mediaInfo.getPlayCountText(), mediaInfo.imageUrls != null && mediaInfo.imageUrls.length > 0 ? mediaInfo.imageUrls[0] : null);
        // Assigned after bindVideoInfo because bindVideoInfo resets fromAbout from the intent
        // extra.
        this.fromAbout = fromAbout;
        setDisplayType(mediaInfo.displayType);

        setReferrer(originalUrl);

        loadComments(false);
        openCommentList();

        loadRelativeNews();

        // Check favorite status
        boolean alreadyFav = ApiConfig.getInstance().isFavorite(mediaInfo);
        commentView.getCommentBar().setAlreadyFav(alreadyFav);

        videoInfoShown = true;
        // Both calls pass true regardless of the fromAbout argument, since an in-place switch
        // always counts as coming from the related list.
        loadVideoInfo(mediaInfo, true);
        reportPlayEvent(mediaInfo, true);
    }

    private void resetSourceViews() {
        if (videoSourceView != null) {
            videoSourceView.setVisibility(View.GONE);
        }
        if (contentFromView != null) {
            contentFromView.setVisibility(View.GONE);
        }
        // Rotates the arrow back and marks the source views hidden, so the next arrow click shows
        // them.
        arrowUpAnim(sourceArrow);
        sourceExpanded = true;
    }

    private void findPlayerRoot() {
        playerRoot = findViewById(R.id.player_root);
    }

    private void initRelativeNews() {
        if (doubleScrollView != null) {
            relativeNewsLayout = (RelativeNewsLayout) doubleScrollView.findViewById(R.id.relative_news_video);
        }
        if (relativeNewsLayout != null) {
            relativeNewsLayout.setType(1);
            relativeNewsLayout.setRelatvieNewsText("相关视频");
            relativeNewsLayout.setVisibility(View.GONE);
        }
    }

    private void initInfoScroll() {
        doubleScrollView = (DoubleScrollViewVertical) findViewById(R.id.video_infos);
        // The first scroll page is the title and related block and the second is the comment list;
        // dragging and scrolling are both enabled.
        doubleScrollView.initViews(false, true, false);
        doubleScrollView.setFirstScrollView(findViewById(R.id.title_and_relative));
        doubleScrollView.setSecondScrollView(findViewById(R.id.comment_list));
        doubleScrollView.setDragEnabled(true);
        doubleScrollView.setScrollEnabled(true);
    }

    private void bindVideoInfo(String playCount, String imageUrl) {
        ((TextView) findViewById(R.id.play_count)).setText(playCount);
        // Reread on every bind and defaults to false when the extra is missing.
        fromAbout = getIntent().getBooleanExtra("from_about", false);
        ((TextView) findViewById(R.id.video_title)).setText(getDisplayTitle());
        TextView sourceRight = ((TextView) findViewById(R.id.item_source_right));
        sourceRight.setText(getSourceName());
        videoSourceView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                MediaInfo media = (MediaInfo) getNewsItem();
                // Both branches open the item's coverUrl in a web page titled with one of two
                // fixed labels chosen by isXiguaSource; nothing happens if coverUrl is empty.
                if (!isXiguaSource()) {
                    if (media != null && !TextUtils.isEmpty(media.coverUrl)) {
                        NormalWebActivity.start(v.getContext(), media.coverUrl, "秒拍");
                    }
                } else {
                    if (media != null && !TextUtils.isEmpty(media.coverUrl)) {
                        NormalWebActivity.start(v.getContext(), media.coverUrl, "西瓜视频");
                    }
                }
            }
        });
        sourceArrow.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (sourceExpanded) {
                    videoSourceView.setVisibility(View.VISIBLE);
                    contentFromView.setVisibility(View.VISIBLE);
                    MediaInfo media = (MediaInfo) getNewsItem();
                    if (media != null && !TextUtils.isEmpty(media.coverUrl)) {
                        String url = media.coverUrl;
                        String start = "http://";
                        if (url.contains(start)) {
                            url = url.replace(start, "");
                        }
                        String httpsStart = "https://";
                        if (url.contains(httpsStart)) {
                            url = url.replace(httpsStart, "");
                        }
                        videoSourceView.setText(url);
                    }
                    arrowDownAnim(sourceArrow);
                    sourceExpanded = false;
                } else {
                    videoSourceView.setVisibility(View.GONE);
                    contentFromView.setVisibility(View.GONE);
                    arrowUpAnim(sourceArrow);
                    sourceExpanded = true;
                }
            }
        });
    }

    /**
     * True while the source views are hidden, meaning the next arrow click will show them.
     */
    private boolean sourceExpanded = true;

    public void arrowDownAnim(View target) {
        if (target != null) {
            // Turns 0 to 180 degrees in 300 ms. arrowUpAnim continues from 180 to 360, which looks
            // the same as 0, so the next down animation starts from the same visual position.
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0, 180);
            rotateAnim.setDuration(300);
            rotateAnim.start();
        }
    }

    public void arrowUpAnim(View target) {
        if (target != null) {
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 180, 360);
            rotateAnim.setDuration(300);
            rotateAnim.start();
        }
    }

    protected void reportPlayEvent(MediaInfo m, boolean isFroomAbout) {
        if (m != null) {
            // DISPLAY_TYPE_VIDEO_IN_TOUTIAO maps to VideoDetailSmall and any other display type to
            // VideoDetailBig; the initial value is overwritten in both branches.
            NewsItem.ItemType itemType = NewsItem.ItemType.VideoDetailSmall;
            if (m.displayType == DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO) {
                itemType = NewsItem.ItemType.VideoDetailSmall;
            } else {
                itemType = NewsItem.ItemType.VideoDetailBig;
            }
            // The item-type ordinal, about/default mode, tab and the item's own ids and labels go
            // into a video request that is sent with policy 1 and no callback.
            ContentRequest contentRequest = new ContentRequest().buildVideoRequest(this,
                    m.url, itemType.ordinal(), (isFroomAbout ? "about" : "default"), SeNewsApplication.getTabContent(),
                    m.getPrimaryIdText(), m.getSecondaryIdText(), m.getLeftLabel(), m.getRightLabel());
            BaseRequest request = new BaseRequest(contentRequest);
            request.sendAsyncAutoWithPolicy(1);
        }
    }

    @Override
    public void showPopup(String text, View anchor) {

    }

    @Override
    public void onRewardLoginResult() {
        // Reads a stored JSON record, reports its duration, url and time (defaulting to 0 or ""
        // when missing), then clears it so it is reported once; malformed JSON leaves the record
        // stored.
        String videoData = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Tab_Effective_Video_Info);
        if (!TextUtils.isEmpty(videoData)) {
            try {
                JSONObject object = new JSONObject(videoData);

                int duration = object.optInt("duration");
                String url = object.optString("url");
                long time = object.optLong("time");
                player.reportEffectiveVideo(duration, url, time);
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Effective_Video_Info, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static class VideoDataEvent extends JsonCallback {
    }
}
