package com.evrovan.toptennews.newslist.callback;

/**
 * Page hooks the NewsContainerLayout drives: a page is initialised when it becomes the current
 * page, left when another page takes its place, and refreshed on request.
 */
public interface RefreshCallback {
    /** Loads the page's data the first time; later calls only reset the pull header. */
    void onRefresh();

    /** The page has become the current one. */
    void onPageInit();

    /** The page stopped being the current one. */
    void onPageLeave();

    /** Scrolls the list to the top and starts a pull refresh with its header animation. */
    void startRefresh();
}
