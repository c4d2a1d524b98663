package com.evrovan.toptennews.base.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrovan.toptennews.base.feed.general.ParserDispatcher;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.CommercialItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.recycle.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The two feed-parser families: the channel-list family (reached through ApiConfig.parseItem) and
 * the stream family (reached through ParserDispatcher) turn each kind of entry into the item class
 * and display type the list draws it with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedParsersTest {

    @After
    public void tearDown() {
        CloudConfig.resetValue(CloudConfigKey.DataSource);
    }

    private static JSONArray images(int count, String key) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put(key, "http://img.example/" + i + ".jpg").put("width", 320).put("height", 180));
        }
        return array;
    }

    @Test
    public void channelListEntriesBecomeArticlesAndVideos() throws Exception {
        JSONObject article = new JSONObject().put("title", "Three").put("url", "http://news.example/a")
                .put("type", "hot").put("style", "three").put("images", images(3, "name"));
        NewsItem item = ApiConfig.parseItem("推荐", article);
        assertSame(NewsItem.class, item.getClass());
        assertEquals(DisplayType.DISPLAY_TYPE_TREEPIC, item.displayType);
        assertEquals(1, item.tag);
        assertEquals("http://img.example/2.jpg", item.imageUrls[2]);

        JSONObject video = new JSONObject().put("title", "Clip").put("url", "http://news.example/v")
                .put("type", "video").put("style", "big").put("images", images(1, "name"))
                .put("video_url", "http://video.example/v.mp4").put("video_time", "01:05");
        MediaInfo media = (MediaInfo) ApiConfig.parseItem("推荐", video);
        assertEquals(DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC, media.displayType);
        assertEquals(NewsItem.ItemType.VideoInToutiao, media.articleType);
        assertEquals(320, media.width);
        assertEquals("http://video.example/v.mp4", media.videoUrl);

        // The video channel's own parser uses the plain video layout.
        MediaInfo channelVideo = (MediaInfo) ApiConfig.parseItem("视频", video);
        assertEquals(DisplayType.DISPLAY_TYPE_VIDEO, channelVideo.displayType);
        assertEquals(NewsItem.ItemType.Video, channelVideo.articleType);

        // Without a title and url a plain entry is no item.
        assertNull(ApiConfig.parseItem("COMMON", new JSONObject().put("style", "big")));
    }

    @Test
    public void streamEntriesBecomeArticlesAndVideos() throws Exception {
        JSONObject article = new JSONObject().put("title", "Three").put("article_url", "http://news.example/a")
                .put("group_id", 11).put("image_list", images(3, "url"));
        NewsItem item = ParserDispatcher.getInstance().parseItemByType("推荐", article, "推荐", 0);
        assertSame(CommercialItem.class, item.getClass());
        assertEquals(DisplayType.DISPLAY_TYPE_TREEPIC, item.displayType);
        assertEquals(NewsItem.ItemType.Normal, item.articleType);
        assertTrue(item.isValid());

        JSONObject video = new JSONObject().put("title", "Clip").put("article_url", "http://news.example/v")
                .put("has_video", true).put("video_duration", 65).put("video_id", "vid1")
                .put("middle_image", images(1, "url").getJSONObject(0));
        // Videos are dropped unless the data source is one of the video sources.
        assertNull(ParserDispatcher.getInstance().parseItemByType("视频", new JSONObject(video.toString()), "视频", 0));

        CloudConfig.setValue(CloudConfigKey.DataSource, DataSource.ToutiaoGPSVideo.getValue());
        VideoFeedItem feedVideo = (VideoFeedItem) ParserDispatcher.getInstance().parseItemByType("视频", video, "视频", 0);
        assertEquals(DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO, feedVideo.displayType);
        assertEquals(NewsItem.ItemType.TTVideo, feedVideo.articleType);
        assertEquals("01:05", feedVideo.time);
        assertEquals("vid1", feedVideo.videoId);

        // Ads are filtered out while the commercial switch is off.
        assertNull(ParserDispatcher.getInstance().parseItemByType("推荐",
                new JSONObject(article.toString()).put("tag", "ad"), "推荐", 0));
    }
}
