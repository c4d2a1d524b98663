/*
 * Builds a beauty-category feed item from one feed JSON object and attaches at most one image to
 * it. recordBehotTime and fillBaseFields from the parent parser run first, then the text, comment
 * count, share URL and ids are copied. The image block reads "large_image" and "middle_image", and
 * any JSONException there is swallowed. A malformed image therefore still returns the item, but
 * without the image entry this method would add. getInstance lazily creates one shared parser.
 */
package com.evrovan.toptennews.base.feed.general;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.identified.IdentifiedBeautyItem;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyParser extends ToutiaoFeedParser {

    private static BeautyParser instance;

    public static BeautyParser getInstance() {
        if (instance == null) {
            instance = new BeautyParser();
        }
        return instance;
    }

    @Override
    public NewsItem parse(JSONObject obj, String tag, int from) {
        recordBehotTime(obj, tag);

        IdentifiedBeautyItem beautyItem = new IdentifiedBeautyItem();
        fillBaseFields(beautyItem, obj);
        beautyItem.tagged = true;
        beautyItem.displayType = DisplayType.DISPLAY_TYPE_BEAUTY;
        beautyItem.articleType = NewsItem.ItemType.Beauty;
        beautyItem.title = obj.optString("content");
        beautyItem.commentCount = obj.optInt("comment_count");
        beautyItem.url = obj.optString("share_url");
        // Missing or non-numeric ids default to 0.
        beautyItem.rootId = obj.optLong("group_id", 0);
        beautyItem.childId = obj.optLong("item_id", 0);
        beautyItem.displayUrl = ScreenUtils.formatUrl(beautyItem.url);
        beautyItem.mFrom = from;

        JSONObject largeObj = null;
        JSONObject middleObj = null;
        try {
            if (obj.has("large_image")) {
                largeObj = obj.getJSONObject("large_image");
            }
            if (obj.has("middle_image")) {
                middleObj = obj.getJSONObject("middle_image");
            }

            // With only "middle_image" present, its width and height are still required before its
            // URL is read.
            if (largeObj != null || middleObj != null) {
                String largeUrl = null, middleUrl = null;
                // the size is not used, but a missing one aborts the image
                if (largeObj != null) {
                    largeObj.getInt("width");
                    largeObj.getInt("height");

                    // Only the first entry of "url_list" is used; an empty list throws, and no
                    // image is added.
                    largeUrl = largeObj.getJSONArray("url_list").getJSONObject(0).getString("url");
                } else {
                    middleObj.getInt("width");
                    middleObj.getInt("height");
                }
                // The middle URL is read even when a large URL exists, so a malformed
                // "middle_image" drops the image as well.
                if (middleObj != null) {
                    middleUrl = middleObj.getJSONArray("url_list").getJSONObject(0).getString("url");
                }

                {
                    BeautyItem.ImageEntry entry = new BeautyItem.ImageEntry();
                    // The large URL wins; the middle URL is used only when there is no large
                    // image.
                    entry.imageUrl = largeUrl != null ? largeUrl : middleUrl;
                    beautyItem.images.add(entry);
                }
            }
        } catch (JSONException e) {
        }

        return beautyItem;
    }

}
