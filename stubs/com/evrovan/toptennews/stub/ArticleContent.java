/*
 * Part of the stand-in for the app's content server (NewsServer's getcontent): the detail reply
 * for one article of the data, computed from the article, the rest of the data and the request.
 * An article gets its text, its tags (the data's "tags", each a link to the search page) and the
 * related news of its category; a topic (a request with type=special) gets its summary and its
 * groups (the data's "topic": a title and the doc ids of its articles) as lists of articles.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class ArticleContent {
    /** How many related articles an article's page lists. */
    private static final int RELATED = 3;

    private ArticleContent() {
    }

    /** The reply to a content request for the given article, out of all articles of the data. */
    static JSONObject reply(JSONObject article, JSONArray all, Map<String, String> query) throws JSONException {
        JSONObject info = new JSONObject()
                .put("url", article.getString("url"))
                .put("title", article.getString("title"))
                .put("source", article.getString("source"))
                .put("publish_time2", article.getLong("publish_time") * 1000);
        if ("special".equals(query.get("type"))) {
            info.put("content", article.getString("summary"));
            info.put("similar_url", topicGroups(article, all));
        } else {
            info.put("content", article.getString("content"));
            info.put("words", words(article));
            info.put("similar_url", related(article, all));
        }
        return new JSONObject()
                .put("doc_id", article.getString("doc_id"))
                .put("list_id", article.getString("category"))
                .put("cont_trans", article.getString("summary"))
                .put("url_info", new JSONArray().put(info));
    }

    /** The article's tags, each linking to the search page for that tag. */
    private static JSONArray words(JSONObject article) throws JSONException {
        JSONArray words = new JSONArray();
        JSONArray tags = article.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            String tag = tags.getString(i);
            words.put(new JSONObject()
                    .put("name", tag)
                    .put("bucket", article.getString("category"))
                    .put("url", "http://news.local/search?key=" + URLEncoder.encode(tag, StandardCharsets.UTF_8)));
        }
        return words;
    }

    /** The articles of the same category that follow this one (wrapping round), as list items. */
    private static JSONArray related(JSONObject article, JSONArray all) throws JSONException {
        JSONArray sameCategory = new JSONArray();
        int self = -1;
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other.getString("category").equals(article.getString("category")) && !other.has("topic")) {
                if (other.getString("doc_id").equals(article.getString("doc_id"))) {
                    self = sameCategory.length();
                }
                sameCategory.put(other);
            }
        }
        JSONArray related = new JSONArray();
        for (int i = 1; i < sameCategory.length() && related.length() < RELATED; i++) {
            related.put(listItem(sameCategory.getJSONObject((self + i) % sameCategory.length())));
        }
        return related;
    }

    /** A topic's groups: each a title and the list items of the articles it names. */
    private static JSONArray topicGroups(JSONObject topic, JSONArray all) throws JSONException {
        JSONArray groups = new JSONArray();
        JSONArray topicData = topic.optJSONArray("topic");
        for (int g = 0; topicData != null && g < topicData.length(); g++) {
            JSONObject group = topicData.getJSONObject(g);
            JSONArray docs = group.getJSONArray("docs");
            JSONArray items = new JSONArray();
            for (int d = 0; d < docs.length(); d++) {
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("doc_id").equals(docs.getString(d))) {
                        items.put(listItem(all.getJSONObject(i)));
                    }
                }
            }
            groups.put(new JSONObject().put("title", group.getString("title")).put("url_info", items));
        }
        return groups;
    }

    /** An article as the list shows it: without its text, its category, tags and topic data. */
    private static JSONObject listItem(JSONObject article) throws JSONException {
        JSONObject item = new JSONObject(article.toString());
        item.remove("content");
        item.remove("category");
        item.remove("tags");
        item.remove("topic");
        return item;
    }
}
