package com.evrovan.toptennews.main.tab;

/**
 * Tab callbacks, sent by the tab manager to its listener and to the tab fragments
 * that implement this interface.
 */
public interface MainTabCallback {
    void onTabReselected(String tabTag);
    void onTabSelected(String tabTag);
    /**
     * Sent only to the fragment being hidden, never to the tab manager's listener.
     */
    void onTabHidden();
}
