/*
 * Picks the FetchResult variant for a detail page: DetailAdNewsContentProcessor when the activity
 * reports isToutiaoType, the base FetchResult otherwise, and null when no activity is given, so
 * callers must check before calling process().
 */
package com.evrovan.toptennews.net.newscontent.parser;

import com.evrovan.toptennews.detail.web.WebActivity;

import org.json.JSONObject;

/**
 * 内容解析生成类
 */
public class ContentFetcher {
    public static FetchResult create(WebActivity activity, JSONObject newsInfo) {
        FetchResult result = null;

        if (activity != null) {
            if (activity.isToutiaoType()) {
                result = new DetailAdNewsContentProcessor(activity, newsInfo);
            } else {
                result = new FetchResult(activity, newsInfo);
            }
        }

        return result;
    }
}
