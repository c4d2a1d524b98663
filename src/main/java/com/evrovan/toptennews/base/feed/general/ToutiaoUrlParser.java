/*
 * Builds a CommercialItem through the inherited fillItem, then takes group and item ids from the
 * query of the item's url.
 */
package com.evrovan.toptennews.base.feed.general;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.CommercialItem;
import com.evrovan.toptennews.base.feed.toutiao.NormalItemParser;
import com.evrovan.toptennews.utils.StringUtils;

import org.json.JSONObject;

public class ToutiaoUrlParser extends NormalItemParser {
    private static ToutiaoUrlParser instance = null;

    public static ToutiaoUrlParser getInstance() {
        if (instance == null) {
            instance = new ToutiaoUrlParser();
        }

        return instance;
    }

    @Override
    public NewsItem parse(JSONObject itemObj, String listUrl, int mFrom) {
        // A non-null item is returned even when the url has no ids. In that case the ids and the
        // comment count keep their defaults.
        CommercialItem newsItem = new CommercialItem();
        fillItem(newsItem, itemObj, mFrom);

        // Decoding lets percent-encoded query strings match the pattern; urlDecode keeps the raw
        // URL if the charset is refused or the escapes are malformed.
        String urlDecoded = StringUtils.urlDecode(newsItem.url, "utf-8");

        // Digits must follow group_id and be followed directly by &item_id. For
        // "?group_id=123&item_id=456" the ids are 123 and 456. Runs of digits too long for a long
        // make Long.valueOf throw.
        Pattern pattern = Pattern.compile("group_id=([0-9]+)&item_id=([0-9]+)");
        Matcher matcher = pattern.matcher(urlDecoded);

        if(matcher.find()) {
            matcher.groupCount();
            String group_id = matcher.group(1);
            String item_id = matcher.group(2);
            newsItem.rootId = Long.valueOf(group_id);
            newsItem.childId = Long.valueOf(item_id);
            newsItem.commentCount = (int)itemObj.optLong("comment_count", 0);
        }

        return newsItem;
    }
}
