/*
 * Gallery item carrying a root and child id. Its id text getters return these ids as decimal
 * strings and ignore NewsItem's stored id text fields.
 */
package com.evrovan.toptennews.base.model.identified;

public class IdentifiedBeautyItem extends com.evrovan.toptennews.base.model.article.BeautyItem implements TimedNewsEntry {

    public long rootId;
    public long childId;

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
