/*
 * Builds a joke or GIF ArticleInfo from one feed object. Common fields come from the parent's
 * fillBaseFields, the text becomes both content and title, and the counts and author name are
 * copied. A single picture is added when "large_image" or "middle_image" is present. The picture's
 * dimensions come from the large image if there is one, else from the middle one, and they decide
 * the layout. JSONExceptions in the picture block are swallowed, so the text item is still
 * returned.
 */
package com.evrovan.toptennews.base.feed.general;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.identified.ArticleInfo;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeParser extends ToutiaoFeedParser {

    private static JokeParser instance;

    public static JokeParser getInstance() {
        if (instance == null) {
            instance = new JokeParser();
        }
        return instance;
    }

    @Override
    public NewsItem parse(JSONObject obj, String tag, int from) {
        recordBehotTime(obj, tag);

        ArticleInfo article = new ArticleInfo();
        fillBaseFields(article, obj);
        article.tagged = true;
        article.displayType = DisplayType.DISPLAY_TYPE_JOKE;
        article.articleType = NewsItem.ItemType.Joke;
        // The title is copied from getContent() further down, so the content must be set first.
        article.setContent(obj.optString("content"));
        article.setApprovedCnt(obj.optInt("digg_count"));
        article.authorName = obj.optString("screen_name");
        article.setCommentCount(obj.optInt("comment_count"));
        article.url = obj.optString("share_url");
        article.rootId = obj.optLong("group_id", 0);
        article.childId = obj.optLong("item_id", 0);
        article.displayUrl = ScreenUtils.formatUrl(article.url);
        article.title = article.getContent();
        article.tagged = true;
        article.mFrom = from;

        JSONObject largeObj = null;
        JSONObject middleObj = null;
        try {
            if (obj.has("large_image")) {
                largeObj = obj.getJSONObject("large_image");
            }
            if (obj.has("middle_image")) {
                middleObj = obj.getJSONObject("middle_image");
            }

            if (largeObj != null || middleObj != null) {
                String largeUrl = null, middleUrl = null;
                int pic_width = 0;
                int pic_height = 0;
                // Here width and height are kept: they decide the layout and are stored on the
                // article.
                if (largeObj != null) {
                    pic_width = largeObj.getInt("width");
                    pic_height = largeObj.getInt("height");

                    largeUrl = largeObj.getJSONArray("url_list").getJSONObject(0).getString("url");
                } else {
                    pic_width = middleObj.getInt("width");
                    pic_height = middleObj.getInt("height");
                }
                if (middleObj != null) {
                    middleUrl = middleObj.getJSONArray("url_list").getJSONObject(0).getString("url");
                }

                {
                    // A missing "label" is treated as not GIF, so the image is kept.
                    boolean isGif = "GIF".equals(obj.optString("label"));
                    // Integer division: a 300x700 picture gives 700/300 = 2, not long; 300x900
                    // gives 3, long. A zero width is treated as not long.
                    boolean isLongPic = pic_width > 0 && (pic_height / pic_width) > 2;
                    ArticleItem.PicLayout layout = ArticleItem.PicLayout.PIC_NORMAL;
                    // The GIF label wins over the long-picture test, so a GIF at 300x900 still
                    // gets PIC_GIF.
                    if (isGif) {
                        layout = ArticleItem.PicLayout.PIC_GIF;
                    } else if (isLongPic) {
                        layout = ArticleItem.PicLayout.PIC_LONG;
                    }
                    // The first argument prefers the middle URL and the second prefers the large
                    // URL. With both images present, each slot gets its own size; with only one,
                    // both slots share the same URL.
                    article.addItem(middleUrl != null ? middleUrl : largeUrl, largeUrl != null ? largeUrl : middleUrl,
                            416, 436, layout);
                    // The size is stored only after addItem; if an exception occurs earlier, width
                    // and height keep their previous values.
                    article.width = pic_width;
                    article.height = pic_height;
                }
            }
        } catch (JSONException e) {
        }

        return article;
    }

}
