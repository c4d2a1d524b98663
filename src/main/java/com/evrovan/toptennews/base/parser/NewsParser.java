/*
 * Abstract contract for turning one JSON node into a NewsItem, given a list name and an origin
 * value.
 */
package com.evrovan.toptennews.base.parser;

import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONObject;

/**
 * 新闻解析接口 将节点解析为新闻
 */
public abstract class NewsParser {
    public abstract NewsItem parse(JSONObject jAllInfo, final String listName,
            int listFrom);

    public static String LIST_NAME = "RelativeNewsList";
}
