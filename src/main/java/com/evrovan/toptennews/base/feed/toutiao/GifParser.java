/*
 * Parses GIF items with the joke parsing and changes only how parseType labels them.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONObject;

public class GifParser extends JokeParser {

    @Override
    public boolean parseType(NewsItem item, JSONObject jItem, int from) {
        // JokeParser.parseType always returns false, so this tests the Joke type it set when the
        // base parser accepted the type.
        if (super.parseType(item, jItem, from) || (item.articleType == NewsItem.ItemType.Joke)) {
            item.displayType = DisplayType.DISPLAY_TYPE_GIF;
            item.articleType = NewsItem.ItemType.Gif;
            item.topic = "GIF";
        }
        return false;
    }
}
