/*
 * Video item with a video id, root and child ids, a definition value and a vType, which builds a
 * signed address for fetching the video. buildVideoUrl takes the current time in seconds, signs it
 * with buildSignature, and places the same time, the signature, vType and videoId in the path.
 */
package com.evrovan.toptennews.base.model.identified;

import java.util.Date;

import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.utils.ScreenUtils;

public class VideoFeedItem extends MediaInfo implements TimedNewsEntry {
    /**视频id**/
    public String videoId;
    public long rootId;
    public long childId;
    public int definition;
    /**用于签名和获取视频时所用的字段**/
    public String vType;
    /** The article page of the video; the parser also copies it into url. */
    public String articleUrl;

    public VideoFeedItem() {
        super();
    }

    public void copyFrom(NewsItem newsItem) {
        super.copyFrom(newsItem);
        // The argument must be a VideoFeedItem, because the cast throws ClassCastException
        // otherwise, and only after super.copyFrom has already copied the base fields.
        newsItem = (VideoFeedItem)newsItem;
        this.videoId = ((VideoFeedItem)newsItem).videoId;
        this.width = ((VideoFeedItem)newsItem).width;
        this.height = ((VideoFeedItem)newsItem).height;
        this.rootId = ((VideoFeedItem)newsItem).rootId;
        this.childId = ((VideoFeedItem)newsItem).childId;
        this.definition = ((VideoFeedItem)newsItem).definition;
        this.vType = ((VideoFeedItem)newsItem).vType;
    }

    public String buildSignature(long time){
        // Hashes the timestamp, video id and vType, joined between fixed labels and followed by a
        // constant suffix. The caller must pass the same time it puts in the URL, or the signature
        // will not match.
        return ScreenUtils.md5Hex("ts"+time+"usertoutiaoversion1video"+videoId+"vtype"+vType+"YOUR_VIDEO_SIGN_SECRET");
    }

    public String buildVideoUrl(){
        long time = new Date().getTime()/1000;
        return "http://ib.snssdk.com/video/urls/1/toutiao/"+time+"/"+buildSignature(time)+"/"+vType+"/"+videoId;
    }

    public long getRootId() {
        return rootId;
    }

    public long getChildId() {
        return childId;
    }

    public String getPrimaryIdText() {
        return String.valueOf(getRootId());
    }

    public String getSecondaryIdText() {
        return String.valueOf(getChildId());
    }
}
