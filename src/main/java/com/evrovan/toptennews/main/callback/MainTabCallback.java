package com.evrovan.toptennews.main.callback;

import com.evrovan.toptennews.category.CategoryManager2;

/**
 * What the main tab activity drives on each of its tab fragments: tab reselection, category
 * selection and reloading, back handling, refreshing and closing the list video page.
 */
public interface MainTabCallback {
    void onTabReselected(String tab);

    void selectCategory(int categoryIndex);

    void refresh();

    void closeVideoPage();

    /**
     * Sent after category edit, with the category to select.
     */
    void onPageSelected(int position, boolean selectFirst);

    CategoryManager2 getCategoryManager();

    /**
     * @return true when the tab consumed the back press
     */
    boolean handleBackPress();

    void refreshIfTabMatches(String tab);

    void onVideoPageClosed();
}
