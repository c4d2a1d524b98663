/*
 * Part of the stand-in for the app's API server (see NewsServer): which stored articles belong to
 * the list a feed request names ("b"), and what of an article goes into a list entry.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedLists {
    /** The local channel's list once a city is chosen: "地方.<city>市". */
    private static final Pattern CITY_LIST = Pattern.compile("地方\\.(.+)市");
    private static final String LOCAL = "本地";
    /** Lists whose entries are read in the list itself, so they keep their text. */
    private static final String JOKES = "笑话";

    private FeedLists() {
    }

    /**
     * Whether the article is in the named list: a city list holds the local articles of that
     * city; the local list with no city chosen holds none; any other list is its category and the
     * picture sets tagged with it.
     */
    static boolean inList(JSONObject article, String list) throws JSONException {
        String category = article.getString("category");
        Matcher city = CITY_LIST.matcher(list == null ? "" : list);
        if (city.matches()) {
            return LOCAL.equals(category) && city.group(1).equals(article.optString("city"));
        }
        return !LOCAL.equals(list) && (category.equals(list) || taggedWith(article, list));
    }

    /** Whether one of the article's tags (a picture set's "tags"; an article's plain word tags are none) has the list as its topic. */
    private static boolean taggedWith(JSONObject article, String list) throws JSONException {
        JSONArray tags = article.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            JSONArray topics = tag == null ? null : tag.optJSONArray("topic");
            for (int j = 0; topics != null && j < topics.length(); j++) {
                if (topics.getString(j).equals(list)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The article as a list entry: without its page text (except jokes), category and city. */
    static JSONObject listEntry(JSONObject article) throws JSONException {
        JSONObject item = new JSONObject(article.toString());
        if (!JOKES.equals(article.getString("category"))) {
            item.remove("content");
        }
        item.remove("category");
        item.remove("city");
        return item;
    }
}
