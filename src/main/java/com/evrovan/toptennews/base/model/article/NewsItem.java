/*
 * Base feed item model that the other article types extend, serializable through
 * java.io.Serializable. It holds the shared item data and derives display text from it: a relative
 * age from the publish time and a running clock, the formatted publish time, abbreviated counts,
 * the display type with an optional override, and a small JSON summary. getElapsedText reads the
 * clock that setElapsedSeconds starts, so the age advances only after that call. Transient fields
 * are left out on serialization.
 */
package com.evrovan.toptennews.base.model.article;

import android.content.ContentValues;
import android.graphics.Point;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.evrovan.toptennews.base.feed.DisplayType;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {
    /**
     * 文章元素类型
     */
    public enum ItemType {
        /**
         * 普通文章
         */
        Normal,
        /**
         * 图集文章
         */
        PicCollection,
        PicCollectionInToutiao,
        /**
         * 美图文章
         */
        Beauty,
        /**
         * 美图头条文章
         */
        BeautyInToutiao,
        /**
         * 段子文章
         */
        Joke,
        /**
         * 动图
         */
        Gif,
        JokeInToutiao,
        GifInToutiao,
        /**
         * 视频
         */
        Video,
        /**
         * 视频头条
         */
        VideoInToutiao,
        /**
         * 更新位置
         */
        UpdatePos,
        /**
         * 专题
         */
        SpecialTopic,
        /**
         * 视频
         */
        TTVideo,
        /**
         * 商业化
         */
        Commercial0,
        /**
         * 商业化
         */
        Commercial1,
        /**
         * 商业化
         */
        Commercial2,
        JokePic,
        GifPic,
        PictureCollectionList,
        /**
         * 视频列表-小框
         */
        VideoListSmall,
        /**
         * 视频列表-大框
         */
        VideoListBig,
        /**
         * 视频-详情页-小框
         */
        VideoDetailSmall,
        /**
         * 视频-详情页-大框
         */
        VideoDetailBig,
        /**
         * 关联视频
         */
        RelatedVideo
    }

    /**
     * Recommendation state; items start as Unknow until something sets it.
     */
    public enum RecommendFlag {
        /**
         * not recommended
         */
        Not_Recomended,
        /**
         * recommended
         */
        Is_Recomended,
        Unknow
    }

    public String category;
    public String url;
    public String title;
    public int position = -1;

    public boolean hasLeftLabel;
    public boolean hasRightLabel;

    public String leftLabel;
    public String rightLabel;

    public String authorName;

    private String tagText;

    public List<String> tagList;

    public String coverUrl;

    public String subject;

    /**
     * Returns empty text instead of the label while hasLeftLabel is false, whatever leftLabel
     * holds; getRightLabel does the same for the right label.
     */
    public String getLeftLabel() {
        return hasLeftLabel ? leftLabel : "";
    }

    public String getRightLabel() {
        return hasRightLabel ? rightLabel : "";
    }

    public String getPrimaryIdText() {
        return primaryIdText;
    }

    public String getSecondaryIdText() {
        return secondaryIdText;
    }

    /**
     * Synchronized together with setTagText, so text set on one thread is seen by readers on
     * another.
     */
    public synchronized String getTagText() {
        return tagText;
    }

    public synchronized void setTagText(String text) {
        tagText = text;
    }

    public String getElapsedText() {
        // Starts from the seconds stored by setElapsedSeconds and adds the seconds passed since
        // that call. With no such call, elapsedStart stays 0 and the value stays fixed. Example:
        // with publishTime 1000 and elapsedBase 1500, 30 s later the value is 1530, an age of 530
        // s, which is shown as 9分钟前.
        int elapsed = elapsedBase;
        if (elapsedStart != 0) {
            long deltaMs = System.currentTimeMillis() - elapsedStart;
            elapsed += deltaMs / 1000;
        }
        return formatElapsed(publishTime, elapsed);
    }

    public String getPublishTimeText() {
        return NewsItem.formatTime(publishTime);
    }

    public static String formatTime(int publishTime) {
        // Creates a new formatter on each call because SimpleDateFormat instances are not
        // thread-safe; it formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // publishTime is in seconds; multiplying by 1000L widens to long so the product cannot
        // overflow int.
        return format.format(new Date(publishTime * 1000L));
    }

    public static String formatElapsed(int publishTime, int elapsed) {
        // The +1 counts the unit in progress: 59 s gives 刚刚, 60 s gives 2分钟前 and 3600 s gives
        // 2小时前. A negative age, where the publish time is later than the clock, also gives 刚刚, and
        // 30 days or more gives empty text.
        elapsed -= publishTime;
        if (elapsed < 60) {
            return "刚刚";
        } else if (elapsed < 60 * 60) {        // in 60 min
            return String.format("%d分钟前", ((elapsed / 60) + 1));
        } else if (elapsed < 24 * 60 * 60) {    // in 1 day
            return String.format("%d小时前", ((elapsed / (60 * 60)) + 1));
        } else if (elapsed < 7 * 24 * 60 * 60) { // in 7 days
            return String.format("%d天前", ((elapsed / (60 * 60 * 24)) + 1));
        } else if (elapsed < 30 * 24 * 3600) {   // in 30 days
            return "一个月内";
        } else {
            return "";
        }
    }

    public String getCommentCountText() {
        return formatCount(commentCount, "评论");
    }

    public static String formatCount(long val, String tail) {
        String s;
        // Values strictly above 10000 are shown in 万 with two truncated decimals: 123456 gives
        // 12.34万, 120500 gives 12.05万 and 120000 gives 12万, while 10000 prints as 10000. A null
        // tail appends nothing.
        if (val > 10000) {
            s = Long.valueOf(val / 10000).toString();
            long c = (val % 10000) / 100;
            if (c >= 10) {
                s += "." + Long.valueOf(c).toString();
            } else if (c > 0) {
                s += ".0" + Long.valueOf(c).toString();
            }
            s += "万";
        } else {
            s = Long.valueOf(val).toString();
        }
        if (tail != null) s += tail;
        return s;
    }

    public boolean flagged;

    public long readCount;
    public long commentCount;
    public int publishTime;
    protected int elapsedBase;
    protected long elapsedStart;

    public int index = -1;
    public int lastIndex = -1;
    public boolean topped = false;
    public int topRank = -1;

    public int slot = -1;
    /**
     * Holds three image slots; countImages and MediaInfo.copyFrom rely on that length.
     */
    public String[] imageUrls = new String[3];
    /**
     * Transient, so sizes are dropped on serialization and this array is null in a deserialized
     * item, because field initializers do not run then.
     */
    public transient Point[] imageSizes = new Point[3];
    public String topic;
    public String sourceUrl;
    public String sourceName;
    public String sourceId = null;
    public RecommendFlag recommendState = RecommendFlag.Unknow;
    public TextBlock summary = null;
    public ItemType articleType = ItemType.Normal;

    public double aspectRatio = 1.77778;

    public JSONObject extraJson;
    public ContentValues contentValues;

    public NewsItem() {
    }

    /**
     * Transient, so after deserialization mFrom is 0 and loaded is false.
     */
    public transient int mFrom = 0;
    public transient boolean loaded;

    public int countImages() {
        int n = 0;
        // Counts only the filled prefix and stops at the first null or empty URL, so {"a", null,
        // "c"} counts 1.
        for (int i = 0; i < imageUrls.length; ++i) {
            if (imageUrls[i] == null || imageUrls[i].length() == 0) break;
            ++n;
        }
        return n;
    }

    public boolean isCommercial() {
        return articleType == ItemType.Commercial0 || articleType == ItemType.Commercial1 || articleType == ItemType.Commercial2;
    }

    public int tag = 0;


    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Writes the enum's ordinal, so reordering ItemType constants or inserting new ones
        // changes the number written for existing types.
        result.put("article_type", articleType.ordinal());
        result.put("url", url);
        result.put("topic", topic);
        result.put("sourceid", sourceId);
        return result;
    }

    /**
     * 展示类型
     */
    public DisplayType displayType = DisplayType.DISPLAY_TYPE_NOPIC;

    public DisplayType getDisplayType() {
        // The transient override wins over displayType when set; passing null to
        // setDisplayTypeOverride falls back to displayType.
        return displayTypeOverride == null ? displayType : displayTypeOverride;
    }

    transient private DisplayType displayTypeOverride;


    public void setDisplayTypeOverride(DisplayType o) {
        displayTypeOverride = o;
    }

    public void setElapsedSeconds(int secondWhenStart) {
        // Stores the given seconds together with the current wall-clock time in milliseconds,
        // which getElapsedText later subtracts.
        this.elapsedBase = secondWhenStart;
        this.elapsedStart = System.currentTimeMillis();
    }

    public String primaryIdText;
    public String secondaryIdText;

    public String publisher;

    /** Feed flags and ids that the parsers copy from the item JSON. */
    public String bucket;
    public String shareUrl;
    public String thumbName;
    public int selectionTimestamp;
    public int behotTime;
    public String urlKey;
    public String displayUrl;
    public boolean tagged;

    /** Set by a parser once the item has everything it needs to be shown. */
    public boolean valid;

    public boolean isValid() {
        return valid;
    }

}
