/*
 * Maps a list name to the parser for that list and reports each commercial item it parses. A
 * single lazily created instance holds the table, which the constructor fills once; findParser
 * looks names up and parseItem runs the parser it picks.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import java.util.HashMap;
import java.util.Map;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.stats.PbiReporter;

import org.json.JSONObject;

/**
 * 新闻列表分析器
 */
public class NewsParserRegistry {
    private static NewsParserRegistry instance = null;

    private NewsParser defaultParser = new NormalItemParser();

    private Map<String, NewsParser> parsersByName = new HashMap<String, NewsParser>();

    public static NewsParserRegistry getInstance() {
        if (instance == null) {
            instance = new NewsParserRegistry();
        }
        return instance;
    }

    /**
     * Names that start with 小呆萌. share the 小呆萌 parser. An unknown name falls back to the 推荐
     * parser, not to defaultParser, which is reached only under COMMON. name must be non-null.
     */
    private NewsParser findParser(String name) {
        if (name.startsWith("小呆萌.")) {
            name = "小呆萌";
        }
        NewsParser parser = parsersByName.get(name);
        if (parser == null) {
            return findParser("推荐");
        }
        return parser;
    }

    public NewsItem parseItem(String listName, JSONObject jItem, String uuid, int from) {
        NewsParser parser = findParser(listName);
        NewsItem item = parser.parse(jItem, uuid, from);
        // Only non-null commercial items are pinged, once for each parse.
        if (null != item && item.isCommercial()) {
            PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Get, PbiReporter.ClickType.NotClick, item);
        }
        return item;
    }

    protected NewsParserRegistry() {
        // 默认解析器
        parsersByName.put("COMMON", defaultParser);
        parsersByName.put("笑话", new JokeParser()); // 段子
        parsersByName.put("GIF", new GifParser());
        parsersByName.put("推荐笑话", new RecommendJokeParser());
        parsersByName.put("图集", new PicCollectionParser());
        parsersByName.put("小呆萌", new BeautyParser());
        parsersByName.put("精选", new SelectionParser());
        parsersByName.put("大图视频", new ToutiaoVideoParser());
        parsersByName.put("视频", new ToutiaoVideoParser());
        parsersByName.put("推荐", new ToutiaoStyleParser());
    }
}
