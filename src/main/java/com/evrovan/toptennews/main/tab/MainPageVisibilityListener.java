package com.evrovan.toptennews.main.tab;

/**
 * Implemented by a tab fragment that can scroll back to its top.
 */
public interface MainPageVisibilityListener {
    /**
     * Called through FragmentTabManager.scrollCurrentTabToTop, only for the tab currently shown.
     */
    void scrollToTop();
}
