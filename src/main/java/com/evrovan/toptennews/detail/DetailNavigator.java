package com.evrovan.toptennews.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.detail.video.ToutiaoVideoDetailActivity;
import com.evrovan.toptennews.detail.video.VideoDetailActivity;
import com.evrovan.toptennews.detail.web.WebLauncher;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.IntroLauncher;

/**
 * Opens an item in its detail screen from outside the list callbacks: videos in the video detail
 * screens, everything else in the article web screen. The item itself travels through the
 * application's pending slot, which the detail screen takes in readIntentExtras.
 */
public class DetailNavigator {

    public static void openVideo(Activity activity, MediaInfo info) {
        startVideo(activity, buildVideoIntent(activity, VideoDetailActivity.class, info));
    }

    public static void openToutiaoVideo(Activity activity, VideoFeedItem videoItem) {
        Intent intent = buildVideoIntent(activity, ToutiaoVideoDetailActivity.class, videoItem);
        intent.putExtra("group_id", videoItem.rootId);
        intent.putExtra("item_id", videoItem.childId);
        intent.putExtra("news_type", DetailActivity.DetailType.TT.ordinal());
        intent.putExtra("tvi_url", videoItem.buildVideoUrl());
        startVideo(activity, intent);
    }

    /**
     * Opens a parsed item: Toutiao videos and videos in the video screens, other items as a web
     * article started by the user.
     */
    public static void open(Activity activity, NewsItem item) {
        if (item instanceof VideoFeedItem) {
            openToutiaoVideo(activity, (VideoFeedItem) item);
        } else if (item instanceof MediaInfo) {
            openVideo(activity, (MediaInfo) item);
        } else {
            new WebLauncher()
                    .setItem(item)
                    .setUrl(item.url)
                    .setTitle(item.publisher)
                    .setSubject(item.title)
                    .setWapUrl(item.sourceName)
                    .setSourceId(item.sourceId)
                    .setTopic(item.topic)
                    .setWebSt(IntroLauncher.StartSource.UserStart.ordinal())
                    .launch(activity);
        }
    }

    private static Intent buildVideoIntent(Activity activity, Class<?> screen, MediaInfo info) {
        SeNewsApplication.setPendingShare(info);
        Intent intent = new Intent(activity, screen);
        intent.putExtra("url", info.url);
        intent.putExtra("subject", info.title);
        intent.putExtra("sourceID", info.sourceId);
        intent.putExtra("play_count", info.getPlayCountText());
        if (info.imageUrls != null && info.imageUrls.length > 0 && !TextUtils.isEmpty(info.imageUrls[0])) {
            intent.putExtra("video_thumb", info.imageUrls[0]);
        }
        // Opened from another article's page, the video counts as a related ("about") view.
        intent.putExtra("from_about", activity instanceof DetailActivity);
        if (info.commentCount > 0L) {
            intent.putExtra("cmt_count", info.commentCount);
        }
        if (info.displayType != null) {
            intent.putExtra("disp_type", info.displayType.ordinal());
        }
        return intent;
    }

    private static void startVideo(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
