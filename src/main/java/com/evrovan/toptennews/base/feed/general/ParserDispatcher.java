/*
 * Chooses a NewsParser from a data-type string, runs it on the JSON object, and reports a
 * commercial "Get" event through PbiReporter for a valid returned item. The lazily created
 * singleton holds no other state.
 */
package com.evrovan.toptennews.base.feed.general;

import android.text.TextUtils;

import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.stats.PbiReporter;

import org.json.JSONObject;

public class ParserDispatcher {

    private static ParserDispatcher instance = null;

    public static ParserDispatcher getInstance() {
        if (instance == null) {
            instance = new ParserDispatcher();
        }
        return instance;
    }

    /**
     * An empty or null type and "推荐" both map to ToutiaoFeedParser. Any unlisted non-empty type
     * falls through to VideoTagParser, so a new type must be listed here to reach a different
     * parser.
     */
    private NewsParser selectParser(String tag) {
        NewsParser parser = null;
        if (TextUtils.isEmpty(tag)) {
            parser = ToutiaoFeedParser.getInstance();
        } else {
            switch (tag) {
                case "推荐":
                    parser = ToutiaoFeedParser.getInstance();
                    break;
                case "小呆萌":
                    parser = BeautyParser.getInstance();
                    break;
                case "笑话":
                case "GIF":
                    parser = JokeParser.getInstance();
                    break;

                case "大图视频":
                case "视频":
                    parser = ToutiaoVideoParser.getInstance();
                    break;

                case "详情页广告":
                    parser = CommercialParser.getInstance();
                    break;

                default:
                    parser = VideoTagParser.getInstance();
            }
        }
        return parser;
    }

    public NewsItem parseItemByType(String dataType, JSONObject obj, String tag, int from) {
        // The parser is chosen by dataType, while tag is passed to parse unchanged; the two
        // strings play different roles.
        NewsParser parser = selectParser(dataType);
        NewsItem item = parser.parse(obj, tag, from);

        // A null result, such as CommercialParser gives with its flag off, skips the report and is
        // returned as is.
        if (item != null && item.isValid()) {
            if (item != null && item.isValid()) {
                PbiReporter.pingCommercialTtEvent(PbiReporter.CommercialEventType.Get, PbiReporter.ClickType.NotClick, item);
            }
        }
        return item;
    }
}
