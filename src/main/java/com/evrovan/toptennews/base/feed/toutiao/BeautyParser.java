/*
 * Builds a BeautyItem from one feed node: fillItem sets the shared fields, then image URLs are
 * read from the contents array and tag entries are sorted into notes or captions. Commercial items
 * skip both steps and come back with only the shared fields. A JSONException in either loop drops
 * the whole item, and parse returns null.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyParser extends NormalItemParser {
    @Override
    public NewsItem parse(JSONObject jItem, String listName, int from) {
        BeautyItem item = new BeautyItem();
        try {
            fillItem(item, jItem, from);
            if (item.isCommercial()) {
                return item;
            }

            // Each contents entry must be a JSON object, or the item is lost; entries without img
            // or with an empty name add no image.
            JSONArray jImages = jItem.optJSONArray("contents");
            if (jImages != null) {
                for (int i = 0; i < jImages.length(); i++) {
                    JSONObject jo = jImages.getJSONObject(i);
                    if (jo.has("img")) {
                        JSONObject jImage = jo.getJSONObject("img");
                        BeautyItem.ImageEntry imageEntry = new BeautyItem.ImageEntry();
                        imageEntry.imageUrl = jImage.optString("name");
                        if (imageEntry.imageUrl.length() > 0)
                            item.images.add(imageEntry);
                    }
                }
            }

            JSONArray jTags = jItem.optJSONArray("tags");
            if (jTags != null) {
                for (int i = 0; i < jTags.length(); i++) {
                    JSONObject jo = jTags.getJSONObject(i);
                    JSONArray jTopics = jo.optJSONArray("topic");
                    String topic = "";
                    if (jTopics != null && jTopics.length() > 0) {
                        topic = jTopics.getString(0);
                    }
                    // content is required for every tag: a missing key throws and nulls the whole
                    // item, while an empty value only skips this tag.
                    String content = jo.getString("content");
                    boolean cool = false;
                    if (jo.has("type")) {
                        cool = TextUtils.equals(jo.getString("type"), "star");
                    }
                    if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(content)) {
                        continue;
                    }
                    BeautyItem.TagEntry tagEntry = new BeautyItem.TagEntry();
                    tagEntry.title = topic;
                    tagEntry.content = content;
                    // For example, a tag with topic [a], content b and type star becomes a note
                    // titled a; any other type makes it a caption.
                    if (cool) {
                        item.notes.add(tagEntry);
                    } else {
                        item.captions.add(tagEntry);
                    }
                }
            }
        } catch (JSONException e) {
            item = null;
        }

        return item;
    }

    @Override
    protected boolean parseType(NewsItem item, JSONObject jItem, int from) {
        // Returning false stops fillItem from replacing the beauty display type with an
        // image-based layout; only the tag 8 check there can still change it.
        if (super.parseType(item, jItem, from)) {
            item.displayType = DisplayType.DISPLAY_TYPE_BEAUTY;
            item.articleType = NewsItem.ItemType.Beauty;
        }
        return false;
    }
}
