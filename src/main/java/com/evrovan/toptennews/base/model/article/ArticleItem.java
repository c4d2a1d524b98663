/*
 * Article model that extends NewsItem with body content, an approval count, a commentable flag and
 * an ordered list of pictures. Pictures are added through addItem, which wraps the arguments in an
 * ArticleImage and appends it. They are read back by index with getItem or in order by iterating
 * the item. Each picture carries a PicLayout marking it as normal, animated or long.
 */
package com.evrovan.toptennews.base.model.article;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ArticleItem extends NewsItem implements Iterable<ArticleItem.ArticleImage> {

    public enum PicLayout {
        PIC_NORMAL(0),
        PIC_GIF(1),
        PIC_LONG(2);

        private int value;

        PicLayout(int layout) {
            value = layout;
        }

        public int getValue() {
            return value;
        }

        /**
         * Labels the layout for display: PIC_GIF gives "GIF", PIC_LONG gives "长图" and PIC_NORMAL
         * gives null, so callers showing this text must handle null.
         */
        public String toString() {
            if (value == PIC_GIF.getValue())
                return "GIF";
            if (value == PIC_LONG.getValue())
                return "长图";
            return null;
        }
    }

    public static class ArticleImage implements Serializable {

        protected String url;
        protected String alt;
        protected int width;
        protected int height;
        protected PicLayout type;

        /**
         * Protected, so code outside the package and its subclasses creates pictures through
         * ArticleItem.addItem.
         */
        protected ArticleImage(String url, String alt, int width, int height, PicLayout type) {
            this.url = url;
            this.alt = alt;
            this.width = width;
            this.height = height;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getAlt() {
            return alt;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public PicLayout getType() { return this.type;}
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    protected String content;
    protected int approvedCnt;
    protected boolean commentable;

    public int getApprovedCnt() {
        return approvedCnt;
    }

    public void setApprovedCnt(int approvedCnt) {
        // Negative counts are clamped, so -3 is stored as 0.
        this.approvedCnt = approvedCnt >= 0 ? approvedCnt : 0;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public void setCommentCount(int commentCnt) {
        this.commentCount = commentCnt;
    }

    public ArticleImage getItem(int index) {
        // Returns null rather than throwing for an index outside 0..count-1. Because items is a
        // LinkedList, each get walks the list, so iterate instead of looping by index.
        return (index >= 0 && index < getItemCount()) ? items.get(index) : null;
    }

    public Iterator<ArticleImage> iterator() {
        return items.iterator();
    }

    protected List<ArticleImage> items;

    public ArticleItem() {
        items = new LinkedList<ArticleImage>();
    }

    public void addItem(String url, String alt, int width, int height, PicLayout type) {
        ArticleImage item = new ArticleImage(url, alt, width, height, type);
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }
}
