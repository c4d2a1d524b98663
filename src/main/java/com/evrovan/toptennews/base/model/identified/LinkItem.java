/*
 * Text item carrying a root and child id. Its id text getters return them as decimal strings
 * instead of NewsItem's stored id text.
 */
package com.evrovan.toptennews.base.model.identified;

import com.evrovan.toptennews.base.model.article.TextItem;

public class LinkItem extends TextItem implements TimedNewsEntry {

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
