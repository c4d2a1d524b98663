/*
 * Turns one feed JSON object into a NewsItem subclass, or returns null when the item is filtered
 * out. parse first records the item's behot_time in static per-category max/min maps in
 * ToutiaoPrefs, even for items it later drops. It drops ad items unless the TT_COMMERCIAL config
 * flag is on. It then uses group_flags bits to pick a video, link or plain item, requires a title
 * and url, and derives the layout from the image fields. The last steps are optional ad marking
 * through attachCommercialAd and the keyword tag text.
 */
package com.evrovan.toptennews.base.feed.general;

import android.content.ContentValues;
import android.graphics.Point;
import android.text.TextUtils;

import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.TextBlock;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.CommercialItem;
import com.evrovan.toptennews.base.model.identified.LinkItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.feed.DataSource;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToutiaoFeedParser extends NewsParser {
    private static final String TAG = ToutiaoFeedParser.class.getSimpleName();
    private static ToutiaoFeedParser instance = null;

    /**
     * Creates the shared parser on the first call and returns that same object on every later
     * call.
     */
    public static ToutiaoFeedParser getInstance() {
        if (instance == null) {
            instance = new ToutiaoFeedParser();
        }

        return instance;
    }

    /**
     * Called only after parse has confirmed a title and url. It replaces any existing summary with
     * a new TextBlock, and it reads behot_time as a long before narrowing it to int.
     */
    protected void fillBaseFields(final NewsItem newsItem, final JSONObject itemObj) {

        newsItem.summary = new TextBlock();
        newsItem.summary.content = itemObj.optString("abstract");
        newsItem.publisher = itemObj.optString("source");
        newsItem.behotTime = (int) itemObj.optLong("behot_time");
    }

    /**
     * Keeps two bounds per category: the largest behot_time seen, and the smallest nonzero one.
     * For the values 0, 150 and 120 in turn, max ends at 150 and min ends at 120. Because optInt
     * reads a missing field as 0, such an item can set max to 0 only when nothing is stored yet,
     * and it never sets min.
     */
    protected void recordBehotTime(final JSONObject itemObj, final String category) {

        int behotTime = itemObj.optInt("behot_time");
        // This variable holds the stored maximum here and is reused below for the stored minimum.
        Integer exstingEarliestTime = ToutiaoPrefs.maxBehotTimes.get(category);

        // 始终保留channel的最大behot time
        if (exstingEarliestTime == null || behotTime > exstingEarliestTime) {
            ToutiaoPrefs.maxBehotTimes.put(category, behotTime);
        }

        // 保留channel的最小非零behot time
        exstingEarliestTime = ToutiaoPrefs.minBehotTimes.get(category);
        if (behotTime > 0 && (exstingEarliestTime == null || behotTime < exstingEarliestTime)) {
            ToutiaoPrefs.minBehotTimes.put(category, behotTime);
        }
    }

    @Override
    public NewsItem parse(JSONObject itemObj, String category, int mFrom) {
        NewsItem newsItem = null;
        int group_flag = itemObj.optInt("group_flags");
        boolean hasVideo = itemObj.optBoolean("has_video");
        // Each test needs every bit of its mask to be set. With group_flags 0x8041, isVideo is
        // true and display_big is 1. With 0x8040, isVideo is still true but display_big is 0. Link
        // needs only bit 0x20000, and topic needs only bit 0x1000.
        boolean isLink = (group_flag & 0x20000) == 0x20000;
        int display_big = (group_flag  & 0x8041) == 0x8041 ? 1 : 0;
        boolean isVideo = (group_flag  & 0x8040) == 0x8040 ? true : false;
        boolean isTopic = (group_flag & 0x1000) == 0x1000 ? true : false;
        boolean isTop = itemObj.optBoolean("is_stick");
        String source = itemObj.optString("source");

        // This runs before every filter, so dropped ads, topics and stuck items still move the
        // category bounds.
        recordBehotTime(itemObj, category);

        //过滤商业化推广内容
        if (!CloudConfig.getBooleanValue(CloudConfigKey.TT_COMMERCIAL)) {
            //过滤带ad标签的内容
            String tag = itemObj.optString("tag");
            if (tag != null && tag.equals("ad")) {
                return null;
            }

            // With the flag off, having an ad_id field at all is enough to drop the item, whatever
            // its tag says.
            if (itemObj.has("ad_id")) {
                return null;
            }
        }

        // The single-pass loop lets each break jump to the return. Breaks before newsItem is
        // assigned return null, and the title check below clears newsItem before it breaks.
        do {
            // 忽略专有内容
            if (isTopic) {
                break;
            }

            // 忽略置顶内容
            if (isTop) {
                break;
            }

            // 忽略来源是“专题”的内容
            if (source != null && source.equals("专题")) {
                break;
            }

            // Both the flag bits and has_video are required. A flagged video without has_video
            // falls through to the link or plain branch.
            if (isVideo && hasVideo) {
                VideoFeedItem item = new VideoFeedItem();
                newsItem = item;
                JSONObject videoInfo = itemObj.optJSONObject("video_detail_info");
                if (videoInfo != null) {
                    item.play_count = videoInfo.optInt("video_watch_count");
                    //获取视频长度
                    int videoSeconds = itemObj.optInt("video_duration");
                    // Seconds are turned into milliseconds before formatting. The same value is
                    // set again below, so time is filled even when video_detail_info is absent.
                    item.time = ScreenUtils.formatDuration(videoSeconds * 1000);
                    item.videoId = videoInfo.optString("video_id");
                } else {
                    item.videoId = itemObj.optString("video_id");
                }
                item.rootId = itemObj.optLong("group_id");
                item.childId = itemObj.optLong("item_id");
                item.vType = "mp4";
                item.articleUrl = itemObj.optString("article_url");
                item.url = item.articleUrl;
                item.commentCount = itemObj.optLong("comment_count");

                item.time = ScreenUtils.formatDuration(itemObj.optInt("video_duration") * 1000);

                // Video items survive only when the configured data source is one of these two
                // video sources. Otherwise parse returns null at once.
                DataSource dataSouce = DataSource.fromValue(CloudConfig.getIntValue(CloudConfigKey.DataSource));
                if (dataSouce == DataSource.ToutiaoGPSVideo || dataSouce == DataSource.ToutiaoGPSVideoWithClickLog) {
                    // This displayType is provisional, because the image logic below always
                    // overwrites it. With exactly three images, a video ends up with the
                    // three-picture layout.
                    newsItem.displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO;
                    newsItem.articleType = NewsItem.ItemType.TTVideo;
                } else {
                    return null;
                }

            } else if (isLink) {
                LinkItem item = new LinkItem();
                newsItem = item;
                item.rootId = itemObj.optLong("group_id");
                item.childId = itemObj.optLong("item_id");
                item.url = itemObj.optString("article_url");

                item.commentCount = itemObj.optLong("comment_count");
                // Tag 6 can later be replaced by 1 for hot items or by 9 for marked ads.
                newsItem.tag = 6;
            } else {
                CommercialItem item = new CommercialItem();
                newsItem = item;
                item.rootId = itemObj.optLong("group_id");
                item.childId = itemObj.optLong("item_id");
                item.url = itemObj.optString("article_url");

                item.commentCount = itemObj.optLong("comment_count");

                //统一为图文类型
                newsItem.articleType = NewsItem.ItemType.Normal;
            }

            newsItem.title = itemObj.optString("title");
            // All three branches take url from article_url, so a missing title or article_url
            // turns the whole item into null.
            if (newsItem.title == null || newsItem.title.isEmpty() || TextUtils.isEmpty(newsItem.url)) {
                newsItem = null;
                break;
            }

            fillBaseFields(newsItem, itemObj);

            if (itemObj.optInt("hot") > 0) {
                newsItem.tag = 1;
            }

            newsItem.urlKey = ScreenUtils.getUrlKey(newsItem.url);

            JSONArray imageArray = itemObj.optJSONArray("image_list");
            // Only an image_list of exactly three entries gives the three-picture layout. Entries
            // that are not objects leave their slots unset.
            if (imageArray != null && imageArray.length() == 3) {
                newsItem.displayType = DisplayType.DISPLAY_TYPE_TREEPIC;
                for (int i = 0; i < 3; i++) {
                    JSONObject imageObj = imageArray.optJSONObject(i);
                    if (imageObj != null) {
                        newsItem.imageUrls[i] = imageObj.optString("url");
                        newsItem.imageSizes[i]   = new Point();
                        newsItem.imageSizes[i].x = imageObj.optInt("width");
                        newsItem.imageSizes[i].y = imageObj.optInt("height");
                    }
                }
            } else {
                JSONObject singleObj = itemObj.optJSONObject("middle_image");
                JSONArray groupImageArray = itemObj.optJSONArray("large_image_list");
                // If middle_image has no url, the first image_list entry is used as the single
                // picture.
                if ((singleObj == null || !singleObj.has("url")) && imageArray != null && imageArray.length() > 0) {
                    singleObj = imageArray.optJSONObject(0);
                }

                if ((singleObj != null && singleObj.has("url")) || (groupImageArray != null && groupImageArray.length() > 0)) {
                    // The small picture is chosen when a single url exists, the item is not a
                    // big-display video and not a link, or when large_image_list is empty. For
                    // example, take flags 0x8041 with both a middle_image url and large images:
                    // display_big is 1, so the big picture is chosen. With 0x8040 the small
                    // picture is chosen instead.
                    if (((singleObj != null && singleObj.has("url")) && (!isVideo || display_big == 0) && !isLink) || (groupImageArray == null || groupImageArray.length() <= 0)) {
                        newsItem.imageUrls[0] = singleObj.optString("url");
                        newsItem.imageSizes[0]   = new Point();
                        newsItem.imageSizes[0].x = singleObj.optInt("width");
                        newsItem.imageSizes[0].y = singleObj.optInt("height");
                        newsItem.displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
                    } else {
                        singleObj = groupImageArray.optJSONObject(0);
                        newsItem.imageUrls[0] = singleObj.optString("url");
                        newsItem.imageSizes[0]   = new Point();
                        newsItem.imageSizes[0].x = singleObj.optInt("width");
                        newsItem.imageSizes[0].y = singleObj.optInt("height");
                        newsItem.displayType = DisplayType.DISPLAY_TYPE_ONEBIGPIC;
                    }
                } else {
                    newsItem.displayType = DisplayType.DISPLAY_TYPE_NOPIC;
                }

                // Video items switch to a video layout, and the big-picture variant is used only
                // when the big picture was chosen and display_big is set.
                if (isVideo && hasVideo) {
                    if (newsItem.displayType == DisplayType.DISPLAY_TYPE_ONEBIGPIC && display_big != 0) {
                        newsItem.displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC;
                    } else {
                        newsItem.displayType = DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO;
                    }


                    // Copies the chosen first picture's size into the video item's width and
                    // height.
                    if (newsItem.imageSizes.length > 0 && newsItem.imageSizes[0] != null) {
                        ((MediaInfo) newsItem).width = newsItem.imageSizes[0].x;
                        ((MediaInfo) newsItem).height = newsItem.imageSizes[0].y;
                    }
                }
            }

            //标记商业化推广内容
            if (CloudConfig.getBooleanValue(CloudConfigKey.TT_COMMERCIAL)) {
                // This runs after the layout is settled, because ad marking remaps the video
                // layouts to plain picture layouts.
                attachCommercialAd(newsItem, itemObj);
            }

            String tag = itemObj.optString("tag");

            // 最多保留 20 个字符
            String keywords = "头条." + itemObj.optString("keywords");
            // The three-character prefix counts toward the limit, so at most 17 keyword characters
            // remain. Empty keywords leave just the prefix.
            if (keywords.length() > 20) {
                keywords = keywords.substring(0, 20);
            }
            newsItem.setTagText(keywords);
            newsItem.topic = tag;
            // These flags are set only on this success path.
            newsItem.valid = true;
            newsItem.loaded = true;
            newsItem.mFrom = mFrom;
        } while (false);

        return newsItem;
    }

    /**
     * Marks the item as a commercial ad only when its tag is "ad" and ad_id reads as a long other
     * than -1. A marked item gets tag 9 and type Commercial1, and ad_id is stored in
     * contentValues, which is created if absent. It returns whether the item was marked.
     */
    private boolean attachCommercialAd(final NewsItem newsItem, final JSONObject itemObj) {
        boolean hasAd = false;
        do {
            if (newsItem == null || itemObj == null) {
                break;
            }
            String tag = itemObj.optString("tag");
            if (tag == null || !tag.equals("ad") || !itemObj.has("ad_id")) {
                break;
            }
            // optLong falls back to -1 when the value is not numeric, so a literal -1 is rejected
            // the same way.
            long adId = itemObj.optLong("ad_id", -1);
            if (adId == -1) {
                break;
            }
            hasAd = true;
            newsItem.tag = 9;
            if (newsItem.articleType == NewsItem.ItemType.TTVideo) {
                if (newsItem.displayType == DisplayType.DISPLAY_TYPE_VIDEO_IN_TOUTIAO_BIG_PIC) {
                    newsItem.displayType = DisplayType.DISPLAY_TYPE_ONEBIGPIC;
                } else {
                    newsItem.displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
                }
            }
            newsItem.articleType = NewsItem.ItemType.Commercial1;
            if (newsItem.contentValues == null) {
                newsItem.contentValues = new ContentValues();
            }
            newsItem.contentValues.put("ad_id", adId);
        } while (false);

        return hasAd;
    }
}
