/*
 * Forces the video flags onto the JSON object and delegates to ToutiaoFeedParser.parse. A video
 * item that isValid rejects is then forced valid with the plain video layout, and anything else
 * that is not valid becomes null.
 */
package com.evrovan.toptennews.base.feed.general;

import org.json.JSONException;
import org.json.JSONObject;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.feed.DisplayType;

public class ToutiaoVideoParser extends ToutiaoFeedParser {
    private static ToutiaoVideoParser instance5 = null;

    public static ToutiaoVideoParser getInstance() {
        if (instance5 == null) {
            instance5 = new ToutiaoVideoParser();
        }

        return instance5;
    }

    @Override
    public NewsItem parse(JSONObject itemObj, String category, int mFrom) {
        try {
            // 强制按视频条目解析
            itemObj.put("group_flags", 0x8041);
        } catch (JSONException e) {
        }

        NewsItem newsItem = super.parse(itemObj, category, mFrom);
        if (newsItem != null && newsItem.isValid()) {
            // 保持解析结果不变
        } else if (newsItem != null && newsItem instanceof VideoFeedItem) {
            newsItem.valid = true;
            newsItem.displayType = DisplayType.DISPLAY_TYPE_VIDEO;
            newsItem.articleType = NewsItem.ItemType.TTVideo;
        } else {
            newsItem = null;
        }

        return newsItem;
    }
}
