/*
 * Video model that adds a play count, duration text, sort slots, a playing flag, size and a video
 * URL to NewsItem. Both constructors run init first, and the copying constructor then takes the
 * shared NewsItem fields through copyFrom.
 */
package com.evrovan.toptennews.base.model.article;

import com.evrovan.toptennews.base.model.PlaybackState;

public class MediaInfo extends NewsItem {

    public PlaybackState playbackState;

    public int play_count;
    public String description;
    public String time;
    public int sortOrder;
    public int sortIndex;

    public boolean playing;

    public int width;
    public int height;
    public String videoUrl;

    public MediaInfo() {
        init();
    }

    public MediaInfo(NewsItem newsItem) {
        init();
        copyFrom(newsItem);
    }

    /**
     * Copies references, so contentValues and summary end up shared with the source. Fields not
     * listed, such as commentCount, position and imageSizes, keep this item's own values.
     */
    public void copyFrom(NewsItem newsItem) {
        this.title = newsItem.title;
        this.category = newsItem.category;
        this.url= newsItem.url;
        this.displayType = newsItem.displayType;
        this.tag = newsItem.tag;
        this.publisher = newsItem.publisher;
        this.publishTime = newsItem.publishTime;
        this.elapsedBase = newsItem.elapsedBase;
        this.readCount = newsItem.readCount;
        this.index = newsItem.index;
        this.lastIndex= newsItem.lastIndex;
        this.sourceId = newsItem.sourceId;
        this.sourceName = newsItem.sourceName;
        this.topic = newsItem.topic;
        this.sourceUrl = newsItem.sourceUrl;
        this.summary = newsItem.summary;
        this.recommendState = newsItem.recommendState;
        this.articleType = newsItem.articleType;
        this.contentValues = newsItem.contentValues;
        this.mFrom = newsItem.mFrom;
        // Copies element by element, so the two items keep separate arrays; this needs both arrays
        // to have at least three slots, as the field initializer gives.
        for (int i = 0; i < 3; i++) {
            this.imageUrls[i] = newsItem.imageUrls[i];
        }
    }

    private void init() {
        // -1 marks both sort slots as unset.
        sortOrder = -1;
        sortIndex = -1;
        play_count = 0;
        time = "00:00";
        playing = false;
        playbackState = new PlaybackState();
    }


    public String getPlayCountText() {
        String s;
        // Counts above 10000 are shown in 万 with two truncated decimals: 25000 gives 2.50万次播放,
        // 120500 gives 12.05万次播放 and 10001 gives 1万次播放, while 10000 itself gives 10000次播放.
        if (play_count > 10000) {
            s = Integer.valueOf(play_count / 10000).toString();
            int c = (play_count % 10000) / 100;
            if (c >= 10) {
                s += "." + Integer.valueOf(c).toString();
            } else if (c > 0) {
                s += ".0" + Integer.valueOf(c).toString();
            }
            s += "万次";
        } else {
            s = Integer.valueOf(play_count).toString() + "次";
        }
        s += "播放";
        return s;
    }

    public String getTime() {
        return time;
    }

}
