/*
 * Builds a MediaInfo video item with NormalItemParser's fillItem. The size, video URL, play count,
 * duration and the video display and article types are added only when fillItem reports success.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONObject;

public class ToutiaoVideoParser extends NormalItemParser {
    @Override
    public NewsItem parse(JSONObject obj, String kw, int from) {
        MediaInfo media = new MediaInfo();
        if (fillItem(media, obj, from)) {
            if (media.imageSizes.length > 0 && media.imageSizes[0] != null) {
                media.width = media.imageSizes[0].x;
                media.height = media.imageSizes[0].y;
            }
            // A missing "visit" defaults to 0 plays, and a missing "video_time" to "00:00".
            media.videoUrl = obj.optString("video_url");
            media.play_count = obj.optInt("visit", 0);
            media.time = obj.optString("video_time", "00:00");
            media.displayType = DisplayType.DISPLAY_TYPE_VIDEO;
            media.articleType = NewsItem.ItemType.Video;
        }
        // The MediaInfo is returned even when fillItem returns false, just without the fields set
        // above.
        return media;
    }
}
