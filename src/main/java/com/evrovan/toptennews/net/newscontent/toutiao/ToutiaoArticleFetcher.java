/*
 * Fetches one article by group and item id, rewrites its JSON into a single url_info entry, and
 * merges a second, related-info response into that entry. fetch sends the content request. Its
 * callback first runs transformArticleJson on the raw response in onResponseBackground, then
 * fetches the related info, merges it with mergeRelatedNews, and keeps the result in mergedJson.
 * onResponse then parses mergedJson again for the listener, so the two callbacks must run in that
 * order. transformArticleJson rewrites the article HTML with Jsoup and collects image metadata.
 * When parsing fails, each step hands back the string it was given.
 */
package com.evrovan.toptennews.net.newscontent.toutiao;

import android.text.TextUtils;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ToutiaoArticleFetcher {
    /**
     * Shared with the anonymous callback built in fetch; every callback reads params.listener from
     * here, and a null listener makes the callbacks do nothing beyond their super calls.
     */
    FetchParams params;

    public ToutiaoArticleFetcher(FetchParams params) {
        this.params = params;
    }

    /**
     * Expects month, day, hour and minute separated by '-', whitespace or ':'. For example "03-15
     * 08:30" splits into ["03","15","08","30"] and gives March 15 of the current year at 08:30
     * local time, in epoch seconds. Returns 0 for null, empty or fewer than four tokens. A
     * non-numeric token throws NumberFormatException, which transformArticleJson does not catch.
     */
    private static int parseTimestamp(String date) {
        int timestamp = 0;
        if (!TextUtils.isEmpty(date)) {
            String[] items = date.split("[-\\s\\:]");
            if (items != null && items.length >= 4) {
                int mon = Integer.valueOf(items[0]);
                int day = Integer.valueOf(items[1]);
                int hou = Integer.valueOf(items[2]);
                int min = Integer.valueOf(items[3]);
                // Calendar.set leaves seconds and milliseconds untouched, so these come from the
                // current clock.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // The current year is assumed because the input carries none. Calendar months are
                // zero-based, so one is subtracted from the parsed month.
                calendar.set(calendar.get(Calendar.YEAR), mon - 1, day, hou, min);
                // Milliseconds are divided by 1000 to give epoch seconds.
                timestamp = (int)(calendar.getTime().getTime() / 1000);
            }
        }
        return timestamp;
    }

    /**
     * Needs data.content (HTML) and data.h5_extra with publish_time, source and title; thumb_image
     * is optional. On success it returns a new JSON string with "timestamp" and a one-element
     * "url_info" array. For null or empty input, or on any JSONException, the input comes back
     * unchanged.
     */
    public static String transformArticleJson(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            String transformedJson = null;
            try {
                JSONObject trans = new JSONObject(jsonData);
                JSONObject data = trans.getJSONObject("data");
                data.optJSONArray("image_detail");
                JSONArray thumbImages = data.optJSONArray("thumb_image");
                JSONObject h5_extra = data.getJSONObject("h5_extra");
                JSONObject jsonObj = new JSONObject();
                // The same value fills both the top-level timestamp and found_time.
                int newsTime = parseTimestamp(h5_extra.getString("publish_time"));
                jsonObj.put("timestamp", newsTime);
                JSONArray urlInfoArr = new JSONArray();
                // Only source, found_time, content, title and image_info come from the response;
                // the other fields of this entry are fixed values.
                JSONObject urlInfoObj = new JSONObject();
                urlInfoObj.put("found_time", newsTime);
                urlInfoObj.put("similar_style", "style3");
                urlInfoObj.put("simhash", 7.4354072375572E16);
                urlInfoObj.put("source", h5_extra.getString("source"));
                urlInfoObj.put("ori_url", "http://origin.example/");
                urlInfoObj.put("pv", 20);

                JSONArray recomTopicArr = new JSONArray();
                recomTopicArr.put("");
                urlInfoObj.put("recom_topic", recomTopicArr);

                urlInfoObj.put("score", 1000);
                urlInfoObj.put("useless_type", "kUseful");

                //transform image_list
                JSONArray images2Arr = new JSONArray();
                // Jsoup wraps the fragment in html and body elements, which is why body().html()
                // is read back below.
                Document doc = Jsoup.parse(data.getString("content"));
                // Elements is a list collected before the loop, so replacing or unwrapping anchors
                // inside the loop does not disturb iteration.
                Elements imgs = doc.getElementsByTag("a");
                for (Element obj: imgs) {
                    String type = obj.attr("class");
                    // The class must equal "image" exactly; an anchor with "image" among several
                    // classes falls through to the keyword branch.
                    if (type != null && type.equals("image")) {
                        String url = obj.attr("href");
                        String wStr =  obj.attr("width");
                        String hStr =  obj.attr("height");
                        String imgUrl = null;
                        int imgIndex = -1;
                        // Group 1 is greedy, so it runs up to the last "&index=". For example
                        // "x?url=http%3A%2F%2Fh%2Fa.jpg&index=2" gives url
                        // "http%3A%2F%2Fh%2Fa.jpg" and index 2. An empty digit run leaves imgIndex
                        // at -1.
                        Pattern pattern = Pattern.compile(".*?url=(.*)&index=([0-9]*)");
                        Matcher matcher = pattern.matcher(url);
                        if (matcher.find()) {
                            imgUrl = matcher.group(1);
                            String index = matcher.group(2);
                            if (!TextUtils.isEmpty(index)) {
                                imgIndex = Integer.valueOf(index);
                            }
                        }

                        // An image anchor whose href does not match the pattern is left in the
                        // document unchanged.
                        if (imgUrl != null){
                            imgUrl = StringUtils.urlDecode(imgUrl, "utf-8");
                            JSONObject newsImg = new JSONObject();
                            newsImg.put("url", imgUrl);
                            newsImg.put("width", wStr);
                            newsImg.put("height", hStr);
                            // The same id goes into image_info and onto the replacement img tag,
                            // so entries and placeholders can be paired by id.
                            String id = ScreenUtils.generateId(imgUrl);
                            newsImg.put("id", id);
                            // The index from the href picks the thumbnail by position in
                            // thumb_image. An out-of-range index makes optJSONObject return null,
                            // and the s_* fields are added only when the thumbnail has a non-empty
                            // url.
                            if (thumbImages != null && imgIndex >= 0) {
                                JSONObject thumbImage = thumbImages.optJSONObject(imgIndex);
                                if (thumbImage != null) {
                                    String surl = thumbImage.optString("url");
                                    int sheight =thumbImage.optInt("height");
                                    int swidth = thumbImage.optInt("width");
                                    if (!TextUtils.isEmpty(surl)) {
                                        newsImg.put("s_url", surl);
                                        newsImg.put("s_width", swidth);
                                        newsImg.put("s_height", sheight);
                                    }
                                }
                            }
                            images2Arr.put(newsImg);
                            obj.empty();
                            obj.elementSiblingIndex().intValue();
                            // The placeholder carries the decoded url in data-origin and has no
                            // src.
                            Element img = new Element(Tag.valueOf("img"), "");;
                            img.attr("data-origin", imgUrl);
                            img.attr("id", id);
                            obj.replaceWith(img);
                        }
                    } else if (obj.hasText()) {
                        obj.attr("class", "keywords");
                        String proHref = obj.attr("pro-href");
                        if (TextUtils.isEmpty(proHref)) {
                            // Without pro-href the link is dropped and only its text stays, so the
                            // "keywords" class set above does not survive.
                            obj.replaceWith(TextNode.createFromEncoded(obj.text(), ""));
                        } else {
                            // The result of replaceAll is discarded, so proHref still contains any
                            // "&amp;".
                            proHref.replaceAll("&amp;", "&");
                            String [] items = proHref.split("[\\?&=]");
                            String key = "";
                            // Scanning starts at index 1 because index 0 is the part before '?'. A
                            // "keyword" token in the last position has no value and leaves the key
                            // empty.
                            for (int i = 1; i < items.length - 1; i++) {
                                if (items[i].equals("keyword")) {
                                    key = items[i+1];
                                    break;
                                }
                            }
                            obj.attributes().remove("pro-href");
                            // An empty key still produces a link ending in "?key=".
                            obj.attr("href", "http://" + DomainConfig.getDomain(13) + "?key=" + StringUtils.urlEncode(key, "UTF-8"));
                        }
                    }
                }

                // Removes each header whose first child element has the tt-title class; other
                // headers stay.
                Elements toutiaoHeaders = doc.getElementsByTag("header");
                if (toutiaoHeaders != null) {
                    for (int i = 0; i < toutiaoHeaders.size(); i++) {
                        Element h = toutiaoHeaders.get(i);
                        Element child = h.children().first();
                        if (child != null && child.hasClass("tt-title")) {
                            h.remove();
                        }
                    }
                }

                Elements footnotes = doc.getElementsByClass("footnote");
                if (footnotes != null) {
                    for (int i = 0; i < footnotes.size(); i++) {
                        Element h = footnotes.get(i);
                        h.remove();
                    }
                }

                // Stored after all rewrites and removals, so content holds only the rewritten body
                // markup.
                urlInfoObj.put("content", doc.body().html());
                urlInfoObj.put("title", h5_extra.getString("title"));
                urlInfoObj.put("index", 0);
                urlInfoObj.put("gid", 0);
                urlInfoObj.put("match_type", "kNoMatch");
                urlInfoObj.put("image_info", images2Arr);
                urlInfoArr.put(urlInfoObj);
                jsonObj.put("url_info", urlInfoArr);
                transformedJson = jsonObj.toString();
            } catch (JSONException e) {
            }
            // transformedJson stays null if any JSONException was thrown above, and the original
            // string is returned instead.
            if (transformedJson != null) {
                jsonData = transformedJson;
            }
        }
        return jsonData;
    }

    /**
     * Returns originJson unchanged if it does not parse or lacks url_info[0]. Otherwise it adds
     * fields to url_info[0] and serializes the whole object again. If a JSON or null error stops
     * the merge partway, fields written before it remain and are still serialized.
     */
    private static String mergeRelatedNews(String originJson, JSONObject relatedNews) {
        //merge the origin json with related news
        JSONObject originObj = null;
        JSONObject urlInfoObj = null;
        try {
            originObj = new JSONObject(originJson);
        } catch (JSONException | NullPointerException je) {
        }

        if (originObj != null) {
            try {
                urlInfoObj = originObj.getJSONArray("url_info").getJSONObject(0);
            } catch (JSONException | NullPointerException jne) {
            }
            if (urlInfoObj != null) {
                try {
                    JSONArray similarUrls = new JSONArray();
                    if (relatedNews != null) {
                        JSONObject data = relatedNews.getJSONObject("data");
                        // Read before any field is written, so a response without related_news
                        // adds nothing to the entry.
                        JSONArray newsArr = data.getJSONArray("related_news");
                        if (data.has("behot_time")) {
                            urlInfoObj.put("publish_time2", data.getLong("behot_time"));
                        }
                        if (data.has("media_info")) {
                            JSONObject media = data.getJSONObject("media_info");
                            if (media.has("avatar_url")) {
                                urlInfoObj.put("source_avatar", media.get("avatar_url"));
                            }
                            if (media.has("name")) {
                                // Overwrites the source copied from the article with the media
                                // name.
                                urlInfoObj.put("source", media.get("name"));
                            }
                        }

                        for (int j = 0; j < newsArr.length(); j++) {
                            JSONObject similarInfo = newsArr.getJSONObject(j);
                            // Entries missing any of these five keys are skipped.
                            if (similarInfo.has("group_id")
                                    && similarInfo.has("item_id")
                                    && similarInfo.has("title")
                                    && similarInfo.has("publish_time")
                                    && similarInfo.has("url")
                                    ) {
                                long groupId = similarInfo.getLong("group_id");
                                long itemId = similarInfo.getLong("item_id");
                                // Entries whose group or item id is below 10 are skipped as well.
                                if (groupId < 10 || itemId < 10) {
                                    continue;
                                }
                                JSONObject sim = new JSONObject();
                                sim.put("title", similarInfo.getString("title"));
                                sim.put("publish_time", similarInfo.getLong("publish_time"));
                                sim.put("comment_count", similarInfo.optLong("comment_count", 0));
                                if (similarInfo.has("source")) {
                                    sim.put("source", similarInfo.getString("source"));
                                } else {
                                    sim.put("source", similarInfo.optString("media_name", ""));
                                }
                                String url = similarInfo.getString("url");
                                // The id is computed from the url before the ids are appended, so
                                // entries with the same base url get the same sourceid.
                                sim.put("sourceid", ScreenUtils.generateId(url));
                                if (!url.contains("?")) {
                                    url += "?";
                                } else {
                                    url += "&";
                                }
                                url += "group_id=" + groupId;
                                url += "&item_id=" + itemId;
                                try {
                                    // UTF-8 is a charset every Java platform supports, so this
                                    // encode does not fail and url is always set.
                                    sim.put("url", URLEncoder.encode(url, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                }
                                // Only entries with middle_image get an "images" array, holding a
                                // single item keyed "name", and the style "one".
                                if (similarInfo.has("middle_image")) {
                                    JSONObject imgObj = similarInfo.getJSONObject("middle_image");
                                    String imgUrl = imgObj.getString("url");
                                    JSONArray images = new JSONArray();
                                    JSONObject image = new JSONObject();
                                    image.put("name", imgUrl);
                                    images.put(image);
                                    sim.put("images", images);
                                    sim.put("style", "one");
                                }
                                similarUrls.put(sim);
                            }
                        }

                        if (urlInfoObj != null) {
                            // Written even when no entry passed the filters, giving an empty
                            // similar_url array.
                            urlInfoObj.put("similar_url", similarUrls);
                            if (data.has("comment_count")) {
                                urlInfoObj.put("comment_count", data.getInt("comment_count"));
                            }
                        }
                        if (urlInfoObj != null && data != null && data.has("ad")) {
                            urlInfoObj.put("ad", data.getJSONObject("ad"));
                        }
                    }
                } catch (JSONException e) {
                } catch (NullPointerException npe) {
                }
                if (originObj != null) {
                    originJson = originObj.toString();
                }
            }
        }
        return originJson;
    }

    /**
     * Only the ids go to the content request; aggrType is used by the related-info request made in
     * processBackground.
     */
    public void fetch() {
        ToutiaoContentRequest.Builder builder = new ToutiaoContentRequest.Builder();
        builder.setIds(params.groupId, params.itemId);
        builder.setCallback(new JsonCallback() {
            // Set on the background thread and read later in processResponse, so onResponse
            // returns the article that onResponseBackground got.
            String mergedJson;

            @Override
            public void onResponseBackground(Object rawResponse, int statusCode) {
                // The raw response is cast without a check, so a non-JSONObject response throws
                // ClassCastException here.
                processBackground((JSONObject)rawResponse, statusCode);
            }

            @Override
            public void onResponse(Object rawResponse, int statusCode) {
                processResponse((JSONObject)rawResponse, statusCode);
            }

            @Override
            public void onProgress(long current, long total, int statusId) {
                super.onProgress(current, total, statusId);
                if (params != null && params.listener != null) {
                    params.listener.onProgress(current, total, statusId);
                }
            }

            // Does nothing beyond the super call when no listener is set, and mergedJson then
            // stays null.
            public void processBackground(JSONObject jsonObject, int statusCode) {
                super.onResponseBackground(jsonObject, statusCode);
                if (params != null && params.listener != null) {
                    String transformedJson = transformArticleJson(jsonObject.toString());
                    // An empty transform result gives the listener null for both callbacks, since
                    // mergedJson is never set.
                    if (TextUtils.isEmpty(transformedJson)) {
                        params.listener.onResponseBackground(null, statusCode);
                    } else {
                        ToutiaoInfoRequest.Builder infoRequestbuilder = new ToutiaoInfoRequest.Builder();
                        infoRequestbuilder.setIds(params.groupId, params.itemId);
                        infoRequestbuilder.setAggrType(params.aggrType);
                        // fetch returns the parsed response, so this callback waits for the second
                        // request before delivering anything.
                        JSONObject related = infoRequestbuilder.build().fetch(JSONObject.class, 1);
                        // With no related data, the listener gets the transformed article, which
                        // onResponse later delivers too.
                        if (related == null && transformedJson != null) {
                            mergedJson = transformedJson;
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(transformedJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            params.listener.onResponseBackground(obj, statusCode);
                        } else {
                            // If the transform returned the raw article unchanged, it has no
                            // url_info, and mergeRelatedNews passes it back as is.
                            mergedJson = mergeRelatedNews(transformedJson, related);
                            JSONObject resultObj = null;
                            if (mergedJson != null) {
                                try {
                                    resultObj = new JSONObject(mergedJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // resultObj is null when the merged string does not parse.
                            params.listener.onResponseBackground(resultObj, statusCode);
                        }
                    }
                }
            }

            // Parses mergedJson again, so the listener gets a different JSONObject here than in
            // onResponseBackground; with mergedJson null it receives null.
            public void processResponse(JSONObject jsonObject, int statusCode) {
                super.onResponse(jsonObject, statusCode);
                if (params != null && params.listener != null) {
                    JSONObject jsonResult = null;
                    if (mergedJson != null) {
                        try {
                            jsonResult = new JSONObject(mergedJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    params.listener.onResponse(jsonResult, statusCode);
                }
            }
        });
        ToutiaoContentRequest request = builder.build();
        // Sends the request asynchronously.
        request.sendAsyncAutoWithPolicy(2);
    }

    /**
     * Built only by Builder.build. Fields left unset stay 0 or null.
     */
    static class FetchParams {
        long groupId;
        long itemId;
        int aggrType;
        /**
         * Receives onProgress, onResponseBackground and onResponse in turn; if it is null, results
         * are dropped.
         */
        JsonCallback listener;
    }

    /**
     * aggrType defaults to 0 here. Because processBackground always calls setAggrType, an unset
     * value here sends 0, not the info request's own default of 1.
     */
    public static class Builder {
        long groupId;
        long itemId;
        int aggrType;
        JsonCallback listener;

        public Builder() {
        }

        public Builder setIds(long groupId, long itemId) {
            this.groupId = groupId;
            this.itemId = itemId;
            return this;
        }

        public Builder setListener(JsonCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAggrType(int aggrType) {
            this.aggrType = aggrType;
            return this;
        }

        /**
         * Copies the current values into a new FetchParams, so later setter calls do not change an
         * already built fetcher.
         */
        public ToutiaoArticleFetcher build() {
            FetchParams params = new FetchParams();
            params.aggrType = aggrType;
            params.groupId = groupId;
            params.itemId = itemId;
            params.listener = listener;
            return new ToutiaoArticleFetcher(params);
        }
    }
}
