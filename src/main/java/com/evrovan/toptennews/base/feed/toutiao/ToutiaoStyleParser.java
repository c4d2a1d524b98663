/*
 * Parses items of the Toutiao style feed. A display type is picked from "style" and then "type",
 * and that display type decides which branch builds the result. The branches build a
 * picture-collection BeautyItem, a MediaInfo video, a beauty item delegated through
 * NewsParserRegistry, or a plain item from NormalItemParser. "type" overrides "style", except that
 * "big" combined with a video keeps the big-picture video type. hasRequiredFields loosens the
 * parent's check for a few styles.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoStyleParser extends NormalItemParser {

    @Override
    protected boolean hasRequiredFields(JSONObject obj) {
        if (!super.hasRequiredFields(obj)) {
            try {
                String origin = obj.getString("style");
                if (origin.equals("joke")) {
                    return true;
                }
                if (origin.equals("sibi")) {
                    return true;
                }
                if (origin.equals("three")) {
                    return true;
                }
            } catch (JSONException e) {
            }
            return false;
        }
        return true;
    }

    @Override
    public NewsItem parse(JSONObject obj, String kw, int from) {
        NewsItem result = null;

        DisplayType displayType = DisplayType.DISPLAY_TYPE_NOPIC;
        NewsItem.ItemType itemType = NewsItem.ItemType.Normal;

        // handle style
        if (obj.has("style")) {
            // Any present style starts at one small picture, and only "big", "three" and "tuji"
            // change it; for example, "style":"joke" stays ONESMALLPIC.
            displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
            String origin = null;
            try {
                origin = obj.getString("style");
            } catch (JSONException e) {
            }
            if (origin.equals("big")) {
                displayType = DisplayType.DISPLAY_TYPE_ONEBIGPIC;
            } else if (origin.equals("three")) {
                displayType = DisplayType.DISPLAY_TYPE_TREEPIC;
            } else if (origin.equals("tuji")) {
                displayType = DisplayType.DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION;
                itemType = NewsItem.ItemType.PicCollectionInToutiao;
            }
        }

        // handle type
        if (obj.has("type")) {
            String type = obj.optString("type");
            // For example, "big" plus "video" gives VIDEO_IN_TOUTIAO_BIG_PIC. "tuji" plus "video"
            // becomes plain VIDEO_IN_TOUTIAO, so the picture-collection branch is not taken.
            if (type.equals("video")) {
                if (displayType == DisplayType.DISPLAY_TYPE_ONEBIGPIC) {
                    displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC;
                } else {
                    displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO;
                }
            } else if (type.equals("beauty")) {
                displayType = DisplayType.DISPLAY_TYPE_BEAUTY_IN_TOUTIAO;
            }
        }

        if (displayType == DisplayType.DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION) {
            try {
                BeautyItem picCollectionItem = new BeautyItem();
                fillItem(picCollectionItem, obj, from);
                picCollectionItem.displayType = DisplayType.DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION;
                picCollectionItem.articleType = NewsItem.ItemType.PicCollectionInToutiao;
                JSONArray array = obj.optJSONArray("images");
                if (array != null) {
                    // Entries with an empty "name" are skipped. A non-object entry throws, and the
                    // catch leaves result null, because result is assigned only after the loop.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject imageInfo = array.getJSONObject(i);
                        BeautyItem.ImageEntry entry = new BeautyItem.ImageEntry();
                        entry.imageUrl = imageInfo.optString("name");
                        if (entry.imageUrl.length() > 0) {
                            picCollectionItem.images.add(entry);
                        }
                    }
                }
                result = picCollectionItem;
            } catch (JSONException e) {
            }
        } else if (displayType == DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO
                || displayType == DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC) {
            MediaInfo media = new MediaInfo();
            result = media;
            fillItem(result, obj, from);
            media.play_count = obj.optInt("visit", 0);
            media.time = obj.optString("video_time", "00:00");
            media.displayType = displayType;
            media.articleType = NewsItem.ItemType.VideoInToutiao;
            // The size comes from the first image size filled by fillItem, when one exists.
            if (media.imageSizes.length > 0 && media.imageSizes[0] != null) {
                media.width = media.imageSizes[0].x;
                media.height = media.imageSizes[0].y;
            }
            media.videoUrl = obj.optString("video_url");
        } else if (displayType == DisplayType.DISPLAY_TYPE_BEAUTY_IN_TOUTIAO) {
            // The item is delegated to the registry under the "小呆萌" key with tag "推荐", cast to
            // BeautyItem, and then relabeled for display inside the Toutiao feed.
            BeautyItem beautyItem =
                    (BeautyItem) NewsParserRegistry.getInstance().parseItem("小呆萌",
                            obj, "推荐", from);
            beautyItem.displayType = DisplayType.DISPLAY_TYPE_BEAUTY_IN_TOUTIAO;
            beautyItem.articleType = NewsItem.ItemType.BeautyInToutiao;
            result = beautyItem;
        } else {
            // The parent parse is always run with tag "推荐". A resulting tag of 4 becomes
            // JokeInToutiao and 5 becomes GifInToutiao, both with the recommended-joke display
            // type; other tags are left as parsed.
            result = super.parse(obj, "推荐", from);
            if (result != null && (result.tag == 4 || result.tag == 5)) {
                result.displayType = DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE;
                result.articleType = result.tag == 4 ? NewsItem.ItemType.JokeInToutiao : NewsItem.ItemType.GifInToutiao;
            }
        }

        return result;
    }

}
