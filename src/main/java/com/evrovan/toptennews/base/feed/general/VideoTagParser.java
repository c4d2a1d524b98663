/*
 * Reuses ToutiaoFeedParser's parse. When that yields a VideoFeedItem, it marks the item tagged and
 * sets the video-in-Toutiao display type; any other result, including null, passes through
 * unchanged.
 */
package com.evrovan.toptennews.base.feed.general;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONObject;

public class VideoTagParser extends ToutiaoFeedParser {

    private static VideoTagParser instance = null;

    /**
     * ParserDispatcher uses this shared instance for every unlisted data type.
     */
    public static VideoTagParser getInstance() {
        if (instance == null) {
            instance = new VideoTagParser();
        }
        return instance;
    }

    @Override
    public NewsItem parse(JSONObject obj, String tag, int from) {
        NewsItem base = super.parse(obj, tag, from);
        if (base != null && base instanceof VideoFeedItem) {
            base.tagged = true;
            base.displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO;
        }
        return base;
    }
}
