package com.evrovan.toptennews.category;

/**
 * What the category tabs of the home screen were built with. Reset whenever the category list is
 * rebuilt; the tab fragment records whether a video tab came out of it.
 */
public class CategoryConfig {
    private static final CategoryConfig instance = new CategoryConfig();

    private boolean hasVideoTab;

    public static CategoryConfig getInstance() {
        return instance;
    }

    private CategoryConfig() {
    }

    public synchronized void setHasVideoTab(boolean hasVideoTab) {
        this.hasVideoTab = hasVideoTab;
    }

    public synchronized void reset() {
        hasVideoTab = false;
    }
}
