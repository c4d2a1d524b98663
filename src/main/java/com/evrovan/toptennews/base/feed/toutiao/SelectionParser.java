/*
 * Parses like the base parser, then gives non-commercial items the selection layout and a
 * timestamp from the timestamp key, keeping the old value when the key is absent.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONObject;

public class SelectionParser extends NormalItemParser {

    @Override
    public NewsItem parse(JSONObject jItem, String listName, int from) {
        NewsItem item = super.parse(jItem, listName, from);
        if (item != null && !item.isCommercial()) {
            item.displayType = DisplayType.DISPLAY_TYPE_SELECTION;
            item.selectionTimestamp = jItem.optInt("timestamp", item.selectionTimestamp);
        }
        return item;
    }

}
