package com.evrovan.toptennews.main.tab;

/**
 * Told by the tab manager as soon as a tab change starts,
 * before the tab fragments are switched.
 */
public interface TabChangingListener extends MainTabCallback {
    /**
     * Called even when the tag is unknown or is already the current tab.
     */
    void onTabChanging(String tabTag);
}
