/*
 * Builds an ArticleItem for joke entries: fillItem sets the shared fields, then the text, an
 * approval count and a list of laid-out images are added. Commercial items return right after
 * fillItem. A malformed images entry throws, and parse returns null.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeParser extends NormalItemParser {
    @Override
    protected boolean hasRequiredFields(JSONObject jItem) {
        //不用做任何判断
        return true;
    }

    @Override
    public NewsItem parse(JSONObject jItem, String listName, int from) {
        ArticleItem item = new ArticleItem();
        try {
            fillItem(item, jItem, from);
            if (item.isCommercial()) {
                return item;
            }
            // optString and optInt give empty text and zero when these keys are absent.
            item.setContent(jItem.optString("content"));
            item.setApprovedCnt(jItem.optInt("good_count"));

            // An image is kept only if it has a non-empty name and image and a positive width and
            // height; a missing width reads as 0, so that image is skipped.
            JSONArray jImages = jItem.optJSONArray("images");
            if (jImages != null) {
                for (int i = 0; i < jImages.length(); i++) {
                    // A non-object entry throws JSONException, which drops the whole item, not
                    // just this image.
                    JSONObject jImage = jImages.getJSONObject(i);
                    String name = jImage.optString("name");
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    String image = jImage.optString("image");
                    if (TextUtils.isEmpty(image)) {
                        continue;
                    }
                    int width = jImage.optInt("width");
                    int height = jImage.optInt("height");

                    if (width <= 0 || height <= 0) {
                        continue;
                    }

                    ArticleItem.PicLayout picLayout = ArticleItem.PicLayout.PIC_NORMAL;

                    // The gif mime type wins over image_style, so a gif marked long still gets
                    // PIC_GIF.
                    String mimeType = jImage.optString("mime_type");
                    if (mimeType != null
                            && mimeType.equalsIgnoreCase("image/gif")) {
                        picLayout = ArticleItem.PicLayout.PIC_GIF;
                    } else {
                        String imageStyle = jImage.optString("image_style");
                        if (imageStyle != null
                                && imageStyle.equalsIgnoreCase("long")) {
                            picLayout = ArticleItem.PicLayout.PIC_LONG;
                        }
                    }

                    item.addItem(name, image, width, height, picLayout);
                }
            }
            // Set last, so it replaces any topic that fillItem built from the topic array.
            item.topic = "段子";
        } catch (JSONException e) {
            item = null;
        }

        return item;
    }

    @Override
    protected boolean parseType(NewsItem item, JSONObject jItem, int from) {
        // Returning false stops fillItem from choosing an image-based display type, so
        // DISPLAY_TYPE_JOKE stays unless the item has tag 8.
        if (super.parseType(item, jItem, from)) {
            item.displayType = DisplayType.DISPLAY_TYPE_JOKE;
            item.articleType = NewsItem.ItemType.Joke;
        }
        return false;
    }
}
