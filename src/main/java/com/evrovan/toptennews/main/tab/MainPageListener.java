package com.evrovan.toptennews.main.tab;

/**
 * Implemented by a tab fragment that can refresh its content.
 */
public interface MainPageListener {
    /**
     * Called through FragmentTabManager.refreshCurrentTab, only for the tab currently shown.
     */
    void refresh();
}
