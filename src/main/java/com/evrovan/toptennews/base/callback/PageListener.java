/*
 * Callback for page selection and for the load and refresh events of a page.
 */
package com.evrovan.toptennews.base.callback;

public interface PageListener {
    void onPageSelected(int position);
    void onLoadStart();
    void onLoadSuccess();
    void onLoadFailed();
    void onRefreshStart();
    void onRefreshEnd();
}
