/*
 * Holds a topic's comments in a Gson-filled list read from the JSON key data, each entry a
 * CommentInfo. Callers read entries by index, insert single comments or whole other lists, and
 * test membership by comment id rather than by object identity. CommentInfo carries the fields the
 * JSON supplies plus local state, share info and an expanded flag, that only code sets. A new list
 * starts empty, so counting and lookups work before anything is added.
 */
package com.evrovan.toptennews.comment;

import com.google.gson.annotations.SerializedName;
import com.evrovan.toptennews.base.model.article.NewsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论列表数据
 */
public class CommentList {

    /**
     * One comment; Serializable, so it can be written with standard Java serialization.
     */
    public static class CommentInfo implements Serializable {
        
        @SerializedName("user_name")
        private String userName;

        @SerializedName("user_profile_image_url")
        private String profileImageUrl;

        @SerializedName("text")
        private String content;

        @SerializedName("create_time")
        private Date createTime;

        @SerializedName("id")
        private long id;

        @SerializedName("digg_count")
        private long diggCount;

        /**
         * parentId, status, shareInfo and expanded carry no SerializedName, so Gson binds them by
         * their field names if the JSON has such keys.
         */
        private long parentId;

        @SerializedName("reply_count")
        private long replyCount;

        private long status;

        private NewsItem shareInfo;

        private boolean expanded;

        /**
         * up becomes the digg count; share info starts null and expanded false until set.
         */
        public CommentInfo(final String userName, final String profileImageUrl, final String content, final Date createTime, final long id, final long up, final long parentId, final long replyCount, final long status) {
            this.userName = userName;
            this.profileImageUrl = profileImageUrl;
            this.content = content;
            this.createTime = createTime;
            this.id = id;
            this.diggCount = up;
            this.parentId = parentId;
            this.replyCount = replyCount;
            this.status = status;
            this.shareInfo = null;
            this.expanded = false;
        }
        
        public String getUserName() {
            return this.userName;
        }
        
        public String getProfileImageUrl() {
            return this.profileImageUrl;
        }
        
        public String getCommentContent() {
            return this.content;
        }
        
        public Date getCreateTime() {
            return this.createTime;
        }
        
        public long getId() {
            return this.id;
        }
        
        public long getDiggCount() {
            return this.diggCount;
        }
        
        public long getReplyCount() {
            return this.replyCount;
        }

        /**
         * Replaces any earlier share info with a new NewsItem that holds only these three values.
         */
        public void setShareInfo(final String sourceId, final String title, final String url) {
            this.shareInfo = new NewsItem();
            this.shareInfo.sourceId = sourceId;
            this.shareInfo.title = title;
            this.shareInfo.url = url;
        }

        public NewsItem getShareInfo() {
            return this.shareInfo;
        }

        /**
         * A status of 0 marks a comment that may be shown; the adapter skips any other value when
         * it appends a page.
         */
        public boolean isVisible() {
            return this.status == 0L;
        }

        public void setReplyCount(final int count) {
            this.replyCount = count;
        }
    }
    
    @SerializedName("data")
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    
    /**
     * Returns null instead of throwing when position is at or past the end, e.g. size 3 and
     * position 3.
     */
    public CommentInfo getComment(final int position) {
        return (this.comments.size() > position) ? this.comments.get(position) : null;
    }
    
    public int getCount() {
        return this.comments.size();
    }
    
    /**
     * A negative position appends; otherwise the comment goes there and later ones shift, so
     * position must not exceed getCount().
     */
    public void insert(final CommentInfo comment, final int position) {
        if (position >= 0) {
            this.comments.add(position, comment);
        }
        else {
            this.comments.add(comment);
        }
    }
    
    /**
     * Matches on id only, so a different object with the same id counts as present; null entries
     * are skipped and a null argument gives false. Each call scans the whole list in the worst
     * case.
     */
    public boolean contains(final CommentInfo comment) {
        if (comment != null) {
            final long cid = comment.id;
            for (final CommentInfo info : this.comments) {
                if (info != null && info.id == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds every entry of list, in order, with the same rule as insert that a negative position
     * appends; list itself must not be null.
     */
    public void insertAll(final CommentList list, final int position) {
        if (position >= 0) {
            this.comments.addAll(position, list.comments);
        }
        else {
            this.comments.addAll(list.comments);
        }
    }
    
    public void clearAll() {
        this.comments.clear();
    }
}
