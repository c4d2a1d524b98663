/*
 * Builds a BeautyItem whose images come from the image key of each img object in the contents
 * array, shown as a picture collection. Commercial items return right after fillItem, and a
 * non-object contents entry or img value throws, which nulls the whole item.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicCollectionParser extends NormalItemParser {
    @Override
    public NewsItem parse(JSONObject jItem, String listName, int from) {
        BeautyItem item = new BeautyItem();
        try {
            fillItem(item, jItem, from);
            if (item.isCommercial()) {
                return item;
            }

            JSONArray jImages = jItem.optJSONArray("contents");
            if (jImages != null) {
                for (int i = 0; i < jImages.length(); i++) {
                    JSONObject jo = jImages.getJSONObject(i);
                    if (jo.has("img")) {
                        JSONObject jImage = jo.getJSONObject("img");
                        BeautyItem.ImageEntry imageEntry = new BeautyItem.ImageEntry();
                        // Entries with an empty image value are skipped, so the list can be
                        // shorter than contents.
                        imageEntry.imageUrl = jImage.optString("image");
                        if (imageEntry.imageUrl.length() > 0)
                            item.images.add(imageEntry);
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
        // Returning false keeps the collection layout from being replaced by the image-based
        // layout that fillItem would choose.
        if (super.parseType(item, jItem, from)) {
            item.displayType = DisplayType.DISPLAY_TYPE_PIC_COLLECTION;
            item.articleType = NewsItem.ItemType.PicCollection;
        }
        return false;
    }
}
