/*
 * Reuses the base page's data flow with its own layout, and replaces every empty, error and
 * loading display with one favourites-empty view. hideStatusViews, showEmptyState and
 * showNetworkError all end in showFavEmptyState, and showLoadingState does nothing, so this page
 * never starts the spinner.
 */
package com.evrovan.toptennews.newslist.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.todayread.R;

public class NewsListFavPage extends NewsListBasePage {
    public NewsListFavPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NewsListFavPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsListFavPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsListFavPage(Context context) {
        super(context);
    }

    /**
     * Only stored here. setEditMode re-binds the rows through onLoadStart after changing it.
     */
    private boolean editMode = false;

    @Override
    protected int getView() {
        return R.layout.viewpager_news_list_fav_fragment;
    }

    @Override
    protected void hideStatusViews() {
        super.hideStatusViews();

        // Runs after the base has hidden the status views, so the favourites-empty view is set up
        // before any data arrives.
        showFavEmptyState();
    }

    @Override
    public void showEmptyState() {
        hideLoadingState();

        showFavEmptyState();
    }

    @Override
    protected void showNetworkError() {
        hideLoadingState();

        showFavEmptyState();
    }

    private void showFavEmptyState() {
        // The shared status views are hidden first so that only favEmpty can appear; favEmpty then
        // becomes the list's empty view.
        findViewById(R.id.data_empty_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.network_error).setVisibility(View.INVISIBLE);
        findViewById(R.id.local_news_list_bg).setVisibility(View.INVISIBLE);

        View emptyView = findViewById(R.id.favEmpty);
        emptyView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void showLoadingState() {

    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        onLoadStart();
    }

    public boolean getEditMode() {
        return editMode;
    }

}
