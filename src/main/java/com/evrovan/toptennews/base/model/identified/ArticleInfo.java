/*
 * ArticleItem that carries a root and child id through TimedNewsEntry, plus an extra type and
 * count and its first picture's size.
 */
package com.evrovan.toptennews.base.model.identified;

import com.evrovan.toptennews.base.model.article.ArticleItem;

public class ArticleInfo extends ArticleItem implements TimedNewsEntry {

    public long rootId;
    public long childId;

    public int extraType;
    public int extraCount;

    /** Size of the first picture as the feed gives it. */
    public int width;
    public int height;

    public long getRootId() {
        return rootId;
    }

    public long getChildId() {
        return childId;
    }

    /**
     * Overrides the field-backed getter, so the primaryIdText field is ignored here; rootId 42
     * gives "42".
     */
    public String getPrimaryIdText() {
        return String.valueOf(getRootId());
    }

    public String getSecondaryIdText() {
        return String.valueOf(getChildId());
    }
}
