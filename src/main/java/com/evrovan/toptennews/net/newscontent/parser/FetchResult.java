/*
 * Reads the news info JSON for a detail page, takes the first url_info entry as the article
 * content, and pushes its parts into the WebActivity. process() is the entry point. It fills the
 * base fields first, since every later step reads newsContent, then runs the apply steps in a
 * fixed order and finally hands the possibly rewritten content to updateNewsItem. The apply steps
 * are protected so a subclass can replace single steps. Each step checks for the activity,
 * newsContent and its own key and does nothing when one is missing, and most print JSON errors
 * instead of passing them on.
 */
package com.evrovan.toptennews.net.newscontent.parser;

import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Parses the fetched news content JSON and applies its parts to the detail activity.
 */
public class FetchResult {
    protected WebActivity activity;
    protected JSONObject newsInfo;
    protected JSONObject newsContent;
    /**
     * Copied from newsInfo by fillBasicFields and returned to the activity at the end of
     * process(); they stay null when newsInfo is null.
     */
    private String contentTrans;
    private String listId;
    private String docId;
    /**
     * Captured once at construction, or set to empty strings without an activity, and used only to
     * fill missing url and sourceid keys.
     */
    private final String originalUrl;
    private final String sourceId;

    public FetchResult(WebActivity activity, JSONObject newsInfo) {
        this.activity = activity;
        this.newsInfo = newsInfo;

        if (activity != null) {
            originalUrl = activity.getOriginalUrl();
            sourceId = activity.getSourceId();
        } else {
            originalUrl = "";
            sourceId = "";
        }
    }

    /**
     * Returns null without side effects when there is no activity. A JSONException from
     * fillBasicFields reaches the caller before any apply step runs. If newsInfo is null,
     * newsContent stays null, every step is skipped, and updateNewsItem receives nulls.
     */
    public JSONObject process() throws JSONException {
        if (activity == null) {
            return null;
        }
        fillBasicFields();

        highlightKeywords();
        applySimilarUrls();
        applyAd();
        applyIcon();
        applyImageInfo();
        applySource();
        applyTitle();
        applyCommentCount();
        applyPublishTime();
        // applyImages runs after applyImageInfo and calls the same setter, so when both keys are
        // present the "images" array is the one passed last.
        applyImages();

        activity.updateNewsItem(newsContent, contentTrans, listId, docId);

        return newsContent;
    }

    /**
     * Only the first url_info element is used; getJSONArray and getJSONObject throw JSONException
     * for a missing url_info key or an empty array, and that exception leaves process() uncaught.
     */
    private void fillBasicFields() throws JSONException {
        if (newsInfo != null) {
            contentTrans = newsInfo.optString("cont_trans");
            listId = newsInfo.optString("list_id");
            docId = newsInfo.optString("doc_id");

            JSONArray queryResultArray = newsInfo.getJSONArray("url_info");
            if (queryResultArray == null) {
                throw new JSONException("JSONArray is null");
            }
            newsContent = queryResultArray.getJSONObject(0);
            if (newsContent == null) {
                throw new JSONException("JSONArray is null");
            }
            // Missing url and sourceid keys are filled from the activity's values so that later
            // steps and the activity can read them.
            if (!newsContent.has("url")) {
                newsContent.put("url", originalUrl);

            }

            if (!newsContent.has("sourceid")) {
                newsContent.put("sourceid", sourceId);
            }

            // ori_url falls back to url, which by now holds either the response value or
            // originalUrl, so this step must stay after the url fill.
            if (!newsContent.has("ori_url")) {
                String oriUrl = newsContent.optString("url");
                newsContent.put("ori_url", oriUrl);
            }
        }
    }

    /**
     * Turns each keyword in the "words" array into a link inside the HTML content and collects a
     * TagInfo per word for the activity. The content is parsed once, and its text nodes are
     * gathered in document order. For each word, every text node holding a case-insensitive match
     * is split into before, link and after parts. A JSON error stops processing, and then neither
     * the tag list nor the changed content is stored.
     */
    protected void highlightKeywords() {
        ArrayList<DetailActivity.TagInfo> tagList = new ArrayList<>();

        try {
            if (activity != null && newsContent != null && newsContent.has("words")) {
                Document document = Jsoup.parse(newsContent.getString("content"));

                // The visitor's tail callback gathers every TextNode once; the list is then patched
                // in place as nodes are split.
                final List<TextNode> textNodes = new ArrayList<>();
                document.traverse(
                        new NodeVisitor() {
                            @Override
                            public void head(Node tmpNode, int i) {
                            }

                            @Override
                            public void tail(Node tmpNode, int i) {
                                if (tmpNode instanceof TextNode) {
                                    textNodes.add((TextNode) tmpNode);
                                }
                            }
                        });

                JSONArray wordArray = newsContent.getJSONArray("words");
                for (int i = 0; i < wordArray.length(); i++) {
                    JSONObject word = wordArray.getJSONObject(i);
                    final String title = word.getString("name");
                    final String url = word.getString("url");
                    tagList.add(new DetailActivity.TagInfo(title, word.getString("bucket"), url));

                    int position = -1;

                    // The name is quoted, so any metacharacters in it are matched as literal
                    // text. The split below cuts title.length() characters from
                    // the match start.
                    Pattern pattern = Pattern.compile(Pattern.quote(title), Pattern.CASE_INSENSITIVE);
                    int j = 0;
                    // Splitting textNodes and insert new elements when there is any highlight text.
                    // Each 'highlight text' spans node like below:
                    // anchorTextNode1 (with highlight text elem) anchorTextNode2
                    while (j < textNodes.size()) {
                        TextNode textNode = textNodes.get(j);
                        String anchorText = textNode.getWholeText();
                        Matcher matcher = pattern.matcher(anchorText);
                        // Only the first match in a node is split, because j then moves past the
                        // new trailing node; a word appearing twice in one text node is linked
                        // once there. For "Read about Mars now" and word "mars", position is 11,
                        // giving "Read about ", a link reading "Mars" in the document's own case,
                        // and " now".
                        if (matcher.find()) {
                            position = matcher.start();
                        } else {
                            position = -1;
                        }
                        if (position >= 0) {
                            Element parentElement = (Element) textNode.parent();
                            TextNode textNodeFirst = new TextNode(
                                    anchorText.substring(0, position), null);
                            TextNode textNodeLast = new TextNode(
                                    anchorText.substring(position + title.length()), null);
                            TextNode tagTextNode = new TextNode(anchorText.substring(position,
                                    position + title.length()), null);
                            Element tagElement = document.createElement("a");
                            tagElement.appendChild(tagTextNode);
                            tagElement.addClass("keywords");
                            // Key and url are URL-encoded so that characters such as '&' in them
                            // cannot break the tag-search query.
                            String tagHref = "sogoutopten://tagsearch?";
                            tagHref += "key=" + StringUtils.urlEncode(title, "UTF-8")
                                    + "&";
                            tagHref += "url=" + StringUtils.urlEncode(url, "UTF-8");
                            tagElement.attr("href", tagHref);
                            ArrayList<Node> parentNodeArray = new ArrayList<>();
                            parentNodeArray.add(textNodeFirst);
                            parentNodeArray.add(tagElement);
                            parentNodeArray.add(textNodeLast);
                            // The parts are inserted at the old node's index before it is removed,
                            // so they take its exact place among the siblings.
                            parentElement.insertChildren(textNode.siblingIndex(),
                                    parentNodeArray);
                            textNode.remove();
                            // textNodes is kept in step with the document: inserting at j in
                            // reverse order leaves first, tag, last at j..j+2 and pushes the old
                            // node to j + 3, where it is removed; adding 3 to j resumes with the
                            // node after the split.
                            textNodes.add(j, textNodeLast);
                            textNodes.add(j, tagTextNode);
                            textNodes.add(j, textNodeFirst);
                            textNodes.remove(j + 3); // remove the textNode
                            j = j + 3;
                        } else {
                            j = j + 1;
                        }
                    }
                }

                activity.setTagList(tagList);
                // document.toString() serialises the full document Jsoup builds around the
                // fragment, so the stored content includes the html, head and body wrappers.
                newsContent.put("content", document.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applySimilarUrls() {
        if (activity != null && newsContent != null && newsContent.has("similar_url")) {
            try {
                JSONArray similarArticles = newsContent.getJSONArray("similar_url");
                String listId = newsContent.optString("similar_listid");
                // Missing fields fall back to an empty string, -1 for the index and false for the
                // flag.
                int listIndex = newsContent.optInt("similar_listindex", -1);
                String listTrans = newsContent.optString("similar_listtrans");
                boolean listTransback = newsContent.optBoolean("similar_listtransback");
                activity.loadRelatedNews(similarArticles, listId, listIndex, listTrans,
                        listTransback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first ad_list entry is parsed, as a "COMMON" item for the current category; a JSON
     * error or an empty list leaves nothing to show, and no error is printed. The similar_* fields
     * read by applySimilarUrls are copied onto the item before it is shown.
     */
    protected void applyAd() {
        if (activity != null && newsContent != null && newsContent.has("ad_list")) {
            JSONObject item = null;

            try {
                JSONArray adsArray = newsContent.getJSONArray("ad_list");
                if (adsArray != null && adsArray.length() > 0) {
                    item = (JSONObject) adsArray.get(0);
                }
            } catch (JSONException e) {
            }

            NewsItem adItem = null;
            if (item != null) {
                adItem = NewsParserRegistry.getInstance().parseItem(
                        "COMMON", item,
                        CategoryManager2.getInstance().getCurrentName(), 1);
            }
            if (adItem != null) {
                adItem.primaryIdText = newsContent.optString("similar_listid");
                adItem.topRank = newsContent.optInt("similar_listindex", -1);
                adItem.leftLabel = newsContent.optString("similar_listtrans");
                adItem.hasLeftLabel = newsContent.optBoolean("similar_listtransback");
                activity.showCommercial(adItem);
            }
        }
    }

    protected void applyIcon() {
        try {
            if (activity != null && newsContent != null && newsContent.has("icon")) {
                activity.setReferrer(newsContent.getString("icon"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applyImageInfo() {
        try {
            if (activity != null && newsContent != null && newsContent.has("image_info")) {
                activity.setRelatedNewsArray(newsContent.getJSONArray("image_info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applySource() {
        try {
            // Runs only when the activity has no source name yet, so a name already set is not
            // overridden.
            if (activity != null && TextUtils.isEmpty(activity.getSourceName())
                    && newsContent != null && newsContent.has("source")) {
                activity.setSourceUrl(newsContent.getString("source"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applyTitle() {
        try {
            // Runs only when the activity shows no title yet; the title then goes both to the
            // activity's news item, if it has one, and to the displayed title.
            if (activity != null && TextUtils.isEmpty(activity.getDisplayTitle())
                    && newsContent != null && newsContent.has("title")) {
                String title = newsContent.getString("title");
                if (activity.getNewsItem() != null) {
                    activity.getNewsItem().title = title;
                }
                activity.setTitle(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applyCommentCount() {
        try {
            if (activity != null && newsContent != null && newsContent.has("comment_count")) {
                // getInt accepts a number or a numeric string; any other value throws, is printed,
                // and leaves the count unset.
                int commentCount = newsContent.getInt("comment_count");
                activity.setCommentCount(commentCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applyPublishTime() {
        try {
            if (activity != null && newsContent != null && newsContent.has("publish_time2")) {
                // The value is passed on as read, with no unit conversion.
                long publishTime = newsContent.getLong("publish_time2");
                activity.setPublishTime(publishTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void applyImages() {
        try {
            if (activity != null && newsContent != null && newsContent.has("images")) {
                activity.setRelatedNewsArray(newsContent.getJSONArray("images"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
