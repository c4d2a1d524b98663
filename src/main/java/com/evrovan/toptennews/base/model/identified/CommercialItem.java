package com.evrovan.toptennews.base.model.identified;

import com.evrovan.toptennews.base.model.article.NewsItem;

public class CommercialItem extends NewsItem implements TimedNewsEntry {

    public long rootId;
    public long childId;

    public long getRootId() {
        return rootId;
    }

    public long getChildId() {
        return childId;
    }

    /**
     * Overrides the stored primaryIdText field with the decimal rootId.
     */
    public String getPrimaryIdText() {
        return String.valueOf(getRootId());
    }

    public String getSecondaryIdText() {
        return String.valueOf(getChildId());
    }
}
