package com.evrovan.toptennews.base.feed.toutiao;

import com.evrovan.toptennews.base.display.DisplayType;
import com.evrovan.toptennews.base.model.news.NewsItem;

import org.json.JSONObject;

/**
 * GIF items reuse joke parsing, then switch type and display to GIF.
 */
public class GifParser extends JokeParser {

    @Override
    public boolean parseType(NewsItem item, JSONObject jItem, int from) {
        // The Joke check catches items where the joke parser already set the type, since its
        // parseType returns false.
        if (super.parseType(item, jItem, from) || (item.itemType == NewsItem.ItemType.Joke)) {
            item.displayType = DisplayType.DISPLAY_TYPE_GIF;
            item.itemType = NewsItem.ItemType.Gif;
            item.topic = "GIF";
        }
        return false;
    }
}
