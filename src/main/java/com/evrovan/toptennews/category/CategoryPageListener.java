/*
 * Host-side contract for category pages: channel selection, load flags, data refresh and access to
 * the CategoryManager2.
 */
package com.evrovan.toptennews.category;

public interface CategoryPageListener {
    public void selectChannelAt(final int position);

    void setItemLoaded(int position, final boolean loaded);

    void notifyDataChanged();

    CategoryManager2 getChannelManager();
    
    boolean isDataReady();
    
    void refresh();

}
