/*
 * Extends the generic video detail page with a two-step fetch for feed videos. When the "tvi_url"
 * extra is absent, an article request returns metadata, which onGetToutiaoNewsVideoInfo parses
 * into a VideoFeedItem and passes to requestVideoUrl; otherwise the URL is requested directly. The
 * video-info reply carries a Base64 play URL. onGetToutiaoVideoUrl decodes it, stores it on the
 * item and starts playback, or marks the player data invalid. Related videos come from a separate
 * info request and keep only VideoFeedItem entries. Each reply arrives as its own JsonCallback
 * subclass through an EventBus main-thread subscriber, so each handler receives only its own
 * reply.
 */
package com.evrovan.toptennews.detail.video;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.evrovan.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.feed.general.ToutiaoFeedParser;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoArticleRequest;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoInfoRequest;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoVideoInfoRequest;
import com.evrovan.toptennews.video.impl.VideoInfoAdapter;
import com.evrovan.toptennews.video.player.VideoPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoVideoDetailActivity extends VideoDetailActivity {
    private static final String TAG = ToutiaoVideoDetailActivity.class.getSimpleName();

    /**
     * URL for the video-info request. Null or empty makes loadVideoInfo fetch article metadata
     * first; requestVideoUrl rebuilds it from each non-null item before sending.
     */
    private String tviUrl = null;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // A missing extra leaves this null, which sends loadVideoInfo down the article-request
        // path.
        tviUrl = getIntent().getStringExtra("tvi_url");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutiaoNewsVideoInfo(VideoInfoEvent videoInfoEvent) {
        // Only a non-null result is handled, and the cast assumes the callback delivered a
        // JSONObject.
        if (videoInfoEvent != null && videoInfoEvent.mResult != null) {
            JSONObject jsonObject = (JSONObject) videoInfoEvent.mResult;
            try {
                JSONObject videoData = jsonObject.getJSONObject("data");
                // The "data" object is parsed with the "search_list" list name; if the parsed item
                // is not a video, the page is left unchanged.
                NewsItem item = ToutiaoFeedParser.getInstance().parse(videoData, "search_list", 1);
                if (item instanceof VideoFeedItem) {
                    VideoFeedItem video = (VideoFeedItem) item;
                    // The URL request starts before the title and counts are bound, with fromAbout
                    // false because this video is the page's own item.
                    requestVideoUrl(video, false);
                    setCommentCount((int) video.commentCount);
                    setTitle(video.title);
                    setSourceUrl(video.publisher);
                    ((TextView)findViewById(R.id.play_count)).setText(video.getPlayCountText());
                    ((TextView)findViewById(R.id.video_title)).setText(video.title);
                }
            } catch (JSONException e) {
            }
            catch (Exception ex) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutiaoVideoUrl(VideoUrlEvent videoUrlEvent) {
        if (videoUrlEvent != null) {
            // This stays false on a non-zero code, a message other than "success", a missing field
            // or a decode error, and each of those ends in showDataInvalid.
            boolean hasVideoUrl = false;
            JSONObject jsonObject = (JSONObject) videoUrlEvent.mResult;
            try {
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                if (code == 0 && "success".equals(message)) {
                    JSONObject videoData = jsonObject.getJSONObject("data");
                    // Only data.video_list.video_1.main_url is read; any other entries in
                    // video_list are ignored.
                    String urlBase64Str = videoData.getJSONObject("video_list").getJSONObject("video_1").getString("main_url");
                    // Removes line breaks embedded in the encoded string before it is decoded.
                    urlBase64Str = urlBase64Str.replaceAll("\\n", "");
                    // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform
                    // default charset.
                    String url = new String(Base64.decode(urlBase64Str, 0));
                    // Both videoUrl and url receive the decoded address, so later readers of
                    // either field see the playable URL.
                    videoUrlEvent.videoItem.videoUrl = url;
                    videoUrlEvent.videoItem.url = url;
                    hasVideoUrl = true;
                }
            } catch (JSONException e) {
            } catch (Exception ex) {
            }
            if (hasVideoUrl == false) {
                player.showDataInvalid();
            } else {
                // The fromAbout value captured in the event when the request was sent is carried
                // into playback.
                startPlayback(new VideoInfoAdapter(videoUrlEvent.videoItem, VideoInfoAdapter.PageMode.Detail, VideoPlayer.PlayTrigger.UserClick, videoUrlEvent.fromAbout));
            }

        }
    }

    @Override
    protected void loadVideoInfo(MediaInfo mediaInfo, boolean fromAbout) {
        if (TextUtils.isEmpty(tviUrl)) {
            ToutiaoArticleRequest.Builder builder = new ToutiaoArticleRequest.Builder();
            VideoInfoEvent event = new VideoInfoEvent();
            event.setFlags(24);
            // The article is looked up by the page's group and item ids, which showVideo replaces
            // when switching videos in place.
            builder.setIds(getNewsGroupId(), getNewsItemId()).setHandler(event);
            builder.build(this).sendAsyncAuto();
        }
        else {
            requestVideoUrl(mediaInfo, fromAbout);
        }
    }

    /**
     * Callers must pass a VideoFeedItem because of this cast. A null item skips the rebuild and
     * reuses the current tviUrl, and the event keeps the item so the reply handler can write the
     * decoded URL back into it.
     */
    private void requestVideoUrl(MediaInfo mediaInfo, boolean fromAbout) {
        VideoFeedItem videoItem = (VideoFeedItem) mediaInfo;
        if (mediaInfo != null) {
            tviUrl = videoItem.buildVideoUrl();
        }
        VideoUrlEvent videoUrlEvent = new VideoUrlEvent(videoItem, fromAbout);
        videoUrlEvent.setFlags(24);
        new ToutiaoVideoInfoRequest.Builder(this)
                .setUrl(tviUrl)
                .setListener(videoUrlEvent)
                .build().sendAsyncAuto();
    }

    @Override
    public void showVideo(MediaInfo mediaInfo, boolean fromAbout) {
        // The new item's root and child ids become groupId and itemId before the base showVideo
        // runs, because that method reloads comments and related news and calls loadVideoInfo for
        // the new video.
        VideoFeedItem videoItem = (VideoFeedItem) mediaInfo;
        groupId = videoItem.rootId;
        itemId = videoItem.childId;
        setCommentCount((int) videoItem.commentCount);
        super.showVideo(mediaInfo, fromAbout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetToutiaoRelativeNews(RelativeNewsEvent relativeNewsEvent) {
        // Related items come from data.related_video_toutiao, and anything the parser does not
        // return as a VideoFeedItem is dropped.
        if (relativeNewsEvent != null && relativeNewsEvent.mResult != null) {
            ArrayList<NewsItem> relativeNewsList = new ArrayList<>();
            JSONArray jsonArray;
            try {
                JSONObject jsonObject = (JSONObject) relativeNewsEvent.mResult;
                jsonArray = jsonObject.getJSONObject("data").getJSONArray("related_video_toutiao");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    NewsItem item = ToutiaoFeedParser.getInstance().parse(json, NewsParser.LIST_NAME, 1);
                    if (item != null && VideoFeedItem.class.isInstance(item)) {
                        relativeNewsList.add(item);
                    }
                }
            }
            catch (JSONException | NullPointerException e) {
            }
            // Runs even after a parse error, using whatever items were collected before it.
            showRelativeNews(relativeNewsList);
        }
    }

    @Override
    protected void loadRelativeNews() {
        RelativeNewsEvent relativeNewsEvent = new RelativeNewsEvent();
        relativeNewsEvent.setFlags(24);
        // Replaces the base content request with an info request keyed by the current group and
        // item ids; its reply comes back as a RelativeNewsEvent.
        new ToutiaoInfoRequest.Builder()
                .setHandler(relativeNewsEvent)
                .setIds(getNewsGroupId(), getNewsItemId())
                .setAggrType(1)
                .build()
                .sendAsyncAutoWithPolicy(1);
    }

    /**
     * Kept as a separate type so EventBus routes the article reply only to
     * onGetToutiaoNewsVideoInfo.
     */
    public static class VideoInfoEvent extends JsonCallback {
    }

    /**
     * Carries the item and the fromAbout flag from request to reply, so the handler knows which
     * item receives the decoded URL.
     */
    private static class VideoUrlEvent extends JsonCallback {
        VideoFeedItem videoItem;
        boolean fromAbout;

        public VideoUrlEvent(VideoFeedItem videoFeedItem, boolean fromAbout) {
            this.videoItem = videoFeedItem;
            this.fromAbout = fromAbout;
        }
    }

    private static class RelativeNewsEvent extends JsonCallback {
    }
}
