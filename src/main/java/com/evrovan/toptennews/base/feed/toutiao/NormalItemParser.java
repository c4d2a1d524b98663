/*
 * Default feed parser and the shared base of the list-specific parsers. parse checks for title and
 * url, then fillItem copies the common fields, calls parseType to classify the item from its type
 * and style keys, reads images and the thumbnail, and picks a display type. The value parseType
 * returns decides whether fillItem may override the display type from images, so a subclass that
 * returns false keeps the layout it set. Ad entries are recognised in parseType, and their extra
 * fields go into contentValues.
 */
package com.evrovan.toptennews.base.feed.toutiao;

import android.content.ContentValues;
import android.graphics.Point;
import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.article.TextBlock;
import com.evrovan.toptennews.base.parser.NewsParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalItemParser extends NewsParser {

    @Override
    public NewsItem parse(JSONObject jItem, String listName, int from) {
        // Returns null when title or url is missing; subclasses can override hasRequiredFields to
        // change this check.
        NewsItem item = null;
        if (hasRequiredFields(jItem)) {
            item = new NewsItem();
            fillItem(item, jItem, from);
        }
        return item;
    }

    protected boolean hasRequiredFields(JSONObject jItem) {
        return jItem.has("title") && jItem.has("url");
    }

    /**
     * Fills item in place and returns what parseType returned; being final, it gives every
     * subclass the same field mapping and order of steps.
     */
    protected final boolean fillItem(NewsItem item, JSONObject jItem, int from) {
        item.extraJson = jItem;
        item.title = jItem.optString("title");
        item.url = jItem.optString("url");
        item.sourceUrl = jItem.optString("source_url");
        item.shareUrl = jItem.optString("share_url");
        item.mFrom = from;
        item.publisher = jItem.optString("source");
        item.summary = new TextBlock();
        item.summary.content = jItem.optString("summary");
        item.secondaryIdText = jItem.optString("doc_id");
        // slot and topRank keep their current values when their keys are absent, while timestamp
        // and publish_time default to the current time in epoch seconds.
        item.slot = jItem.optInt("doc_index", item.slot);
        item.rightLabel = jItem.optString("doc_trans");
        item.hasRightLabel = jItem.optBoolean("doc_transback");
        item.primaryIdText = jItem.optString("list_id");
        item.topRank = jItem.optInt("list_index", item.topRank);
        item.leftLabel = jItem.optString("list_trans");
        item.hasLeftLabel = jItem.optBoolean("list_transback");
        item.setElapsedSeconds(jItem.optInt("timestamp", (int) (System.currentTimeMillis() / 1000L)));

        item.publishTime = jItem.optInt("publish_time", (int) (System.currentTimeMillis() / 1000L));
        item.index = jItem.optInt("index", 0);
        item.flagged = jItem.optBoolean("ban", false);

        if (jItem.has("reason")) {
            JSONArray reasonsArray = jItem.optJSONArray("reason");
            // Reasons are taken only when tagList is still null and the array is non-empty; empty
            // strings are dropped.
            if (reasonsArray != null && reasonsArray.length() > 0
                    && item.tagList == null) {
                item.tagList = new ArrayList<String>();
                for (int i = 0; i < reasonsArray.length(); i++) {
                    String reason = reasonsArray.optString(i);
                    if (!TextUtils.isEmpty(reason))
                        item.tagList.add(reason);
                }
            }
        }

        if (jItem.has("topic")) {
            JSONArray topicsArray = jItem.optJSONArray("topic");
            if (topicsArray != null) {
                String topic = "";
                // Joins the non-empty topics with commas, so [a, "", b] becomes a,b; if no entry
                // is non-empty, topic keeps its old value.
                for (int i = 0; i < topicsArray.length(); ++i) {
                    String topicItem = topicsArray.optString(i);
                    if (topicItem != null && !topicItem.isEmpty()) {
                        topic += topicItem + ",";
                    }
                }
                if (!topic.isEmpty()) {
                    item.topic = topic.substring(0, topic.length() - 1);
                }
            }
        }

        if (jItem.has("bucket")) {
            item.bucket = jItem.optString("bucket");
        }

        if (jItem.has("is_recom")) {
            item.recommendState = jItem.optBoolean("is_recom", false) ? NewsItem.RecommendFlag.Is_Recomended
                    : NewsItem.RecommendFlag.Not_Recomended;
        }
        // parseType runs before images are read, so the display type it sets is provisional and
        // may be replaced below when it returns true.
        boolean res = parseType(item, jItem, from);
        // 解析wap url
        if (jItem.has("wapurl")) {
            item.sourceName = jItem.optString("wapurl");
        }
        // 解析新闻来源站点 id
        item.sourceId = jItem.optString("sourceid");

        boolean hasImage = false;

        // 解析图片
        if (jItem.has("images")) {
            JSONArray jImages = jItem.optJSONArray("images");
            if (jImages != null) {
                // At most imageUrls.length entries are read; a non-object entry leaves its slot
                // unset, but the index still advances, so later images keep their positions.
                for (int i = 0; i < jImages.length(); ++i) {
                    if (i >= item.imageUrls.length) {
                        break;
                    }

                    JSONObject jImage = jImages.optJSONObject(i);
                    if (jImage == null) {
                        continue;
                    }
                    hasImage = true;
                    item.imageUrls[i] = jImage.optString("name");
                    item.imageSizes[i] = new Point();
                    item.imageSizes[i].x = jImage.optInt("width");
                    item.imageSizes[i].y = jImage.optInt("height");
                }
            }
        }

        // Only items that parseType accepted as ordinary news get an image-based layout: any
        // object image gives one small picture, which style big, three or tuji upgrades; no image
        // gives the no-picture layout.
        if (res) {
            if (hasImage) {
                item.displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
                if (jItem.has("style")) {
                    try {
                        String styleStr = jItem.getString("style");
                        int index = -1;
                        switch (styleStr) {
                            case "big": {
                                index = 0;
                                break;
                            }
                            case "three":
                                index = 1;
                                break;
                            case "tuji":
                                index = 2;
                                break;
                        }
                        switch (index) {
                            case 0:
                                item.displayType = DisplayType.DISPLAY_TYPE_ONEBIGPIC;
                                break;
                            case 1:
                                item.displayType = DisplayType.DISPLAY_TYPE_TREEPIC;
                                break;
                            case 2:
                                item.displayType = DisplayType.DISPLAY_TYPE_TOUTIAO_PIC_COLLECTION;
                                break;
                        }

                    } catch (JSONException e) {
                        // 样式缺失时保留默认显示类型
                    }
                }
            } else {
                item.displayType = DisplayType.DISPLAY_TYPE_NOPIC;
            }
        }

        // 置顶
        if (item.tag == 8) {
            item.displayType = DisplayType.DISPLAY_TYPE_SPIN_TOP;
        }

        // 解析缩略图
        JSONArray jThumbs = jItem.optJSONArray("thumb");
        if (jThumbs != null && jThumbs.length() > 0) {
            // If the first entry is not an object, jImage is null and thumbName is left unset.
            JSONObject jImage = jThumbs.optJSONObject(0);
            if (jImage != null)
                item.thumbName = jImage.optString("name");
        }

        return res;
    }

    /**
     * Splits the type value on | into a set, so hot|special gives tag 1, res true and the
     * SpecialTopic type. Ad types return false with tag 9, and a missing type key returns true.
     * The style key then sets a display type whatever the type was.
     */
    protected boolean parseType(NewsItem item, JSONObject jItem, int from) {
        boolean res = false;
        try {
            String typeStr = jItem.getString("type");
            Set<String> itemTypes = new HashSet<String>();
            String[] types = typeStr.split("\\|");
            for (String t : types) {
                itemTypes.add(t);
            }
            try {
                // The ad checks come first, so an item typed ad1|hot is treated as an ad and never
                // gets the hot tag.
                if (itemTypes.contains("ad0")) {
                    item.articleType = NewsItem.ItemType.Commercial0;
                    // fillAdFields must run before these puts, because it creates contentValues
                    // when it is null.
                    fillAdFields(item, jItem);
                    item.contentValues.put("ad_download_url", jItem.getString("durl"));
                } else if (itemTypes.contains("ad1")) {
                    item.articleType = NewsItem.ItemType.Commercial1;
                    fillAdFields(item, jItem);
                } else if (itemTypes.contains("ad2")) {
                    item.articleType = NewsItem.ItemType.Commercial2;
                    fillAdFields(item, jItem);
                    item.contentValues.put("ad_action_name", jItem.getString("action"));
                    item.contentValues.put("ad_phone_code", jItem.getString("pcode"));
                } else {
                    // Only the first type matched in this order sets the tag; an unknown type
                    // still returns true and leaves the tag unchanged.
                    if (itemTypes.contains("hot")) {
                        res = true;
                        item.tag = 1;
                    } else if (itemTypes.contains("editor")) {
                        res = true;
                        item.tag = 3;
                    } else if (itemTypes.contains("duanzi")) {
                        res = true;
                        item.tag = 4;
                    } else if (itemTypes.contains("gif")) {
                        res = true;
                        item.tag = 5;
                    } else if (itemTypes.contains("top")) {
                        res = true;
                        item.tag = 8;
                    } else if (itemTypes.contains("other_top")) {
                        item.tag = 10;
                        res = true;
                    } else {
                        res = true;
                    }
                }
                // 专题标记可与其他类型同时出现
                if (itemTypes.contains("special")) {
                    item.articleType = NewsItem.ItemType.SpecialTopic;
                }
            } catch (JSONException e) {
                // 广告字段缺失时不再判断专题
            }
        } catch (JSONException e) {
            res = true;
        }

        // 解析图片数量
        try {
            String strStyle = jItem.getString("style");
            
            if (strStyle.equals("big")) {
                item.displayType = DisplayType.DISPLAY_TYPE_ONEBIGPIC;
                // image_aspect_ratio is read only for the big style; if getDouble throws,
                // displayType has already been set to ONEBIGPIC.
                if (jItem.has("image_aspect_ratio")) {
                    item.aspectRatio = jItem.getDouble("image_aspect_ratio");
                }
            } else if (strStyle.equals("three")) {
                item.displayType = DisplayType.DISPLAY_TYPE_TREEPIC;
            } else if (item.isCommercial() && from == 1){ // 广告右图
                item.displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC_RIGHT;
            } else {
                item.displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
            }
        } catch (JSONException e) {
            // 样式缺失时不修改显示类型
        }

        return res;
    }

    /**
     * Sets tag 9 and copies the ad keys into contentValues in order; the first missing key stops
     * the copying, so earlier keys stay and later ones are absent.
     */
    private void fillAdFields(NewsItem item, JSONObject jItem) {
        item.tag = 9;
        if (item.contentValues == null) {
            item.contentValues = new ContentValues();
        }
        try {
            long id = jItem.getLong("id");
            String pkgName = jItem.getString("pkg_name"); // 包名
            item.contentValues.put("pkg_name", pkgName);
            item.contentValues.put("ad_id", Long.valueOf(id));
            item.contentValues.put("ad_show_url", jItem.getString("surl"));
            item.contentValues.put("ad_click_url", jItem.getString("curl"));
            item.contentValues.put("ad_ext", jItem.getString("ad_ext"));
        } catch (JSONException e) {
            // 广告字段不全时保留已解析的部分
        }
    }
}
