package com.evrovan.toptennews.base.model.identified;

import com.evrovan.toptennews.base.model.article.NewsItem;

public class CommercialItem extends NewsItem implements TimedNewsEntry {

    public long rootId;
    public long childId;

    /** false for an ad that is only shown; set by the parser. */
    public boolean clickable = true;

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
