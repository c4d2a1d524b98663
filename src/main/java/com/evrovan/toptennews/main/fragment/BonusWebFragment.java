/*
 * Runs a main tab that only hosts a child WebPageFragment of type "bonus" inside a wrapper layout.
 * Most tab callbacks are empty, and getCategoryManager returns null. Back presses, becoming
 * visible again, and web resume and pause are passed on to the child page. The child is created
 * when the view is created and is null before that, so every method that passes a call on checks
 * it first.
 */
package com.evrovan.toptennews.main.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.main.tab.MainPageListener;
import com.evrovan.toptennews.main.callback.MainPageVisibilityListener;
import com.evrovan.toptennews.main.callback.MainTabCallback;

public class BonusWebFragment extends StatusBarFragment implements MainPageListener, MainPageVisibilityListener, MainTabCallback {
    private View mContentView;
    /**
     * A new instance is made each time onCreateView runs, and it replaces the previous child.
     */
    private WebPageFragment bonusWebPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_bonus_web_wrapper, container, false);
        addBonusWebPage();
        return mContentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && bonusWebPage != null) {
            // Reloads only when the tab is shown, not when it is hidden, so returning to the tab
            // refreshes the page.
            bonusWebPage.reloadCurrentUrl();
        }
    }

    private void addBonusWebPage() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            bonusWebPage = new WebPageFragment();
            bonusWebPage.setPageType("bonus");
            // Uses the child fragment manager with a fixed tag, so re-creating the view replaces
            // the previous web page.
            transaction.replace(R.id.bonus_web_container, bonusWebPage, "bonuscontent");
            // Allows the commit even after the fragment's state is saved; in that case the change
            // can be lost when the state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void selectCategory(int categoryIndex) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void closeVideoPage() {

    }

    @Override
    public void onPageSelected(int position, boolean selectFirst) {

    }

    @Override
    public CategoryManager2 getCategoryManager() {
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // With no child page yet, this returns false so the back press goes on to the caller;
        // otherwise the page decides whether it consumed it.
        return bonusWebPage != null ? bonusWebPage.onBack() : false;
    }

    @Override
    public void refreshIfTabMatches(String tab) {

    }

    @Override
    public void onTabReselected(String tab) {
    }

    @Override
    public void onVideoPageClosed() {

    }

    @Override
    public void onWebResume() {
        if (bonusWebPage != null) {
            // The flag is set before loadConfigUrl runs, so that load already sees it.
            bonusWebPage.setNeedClearHistory(true);
            bonusWebPage.loadConfigUrl();
        }
    }

    @Override
    public void onWebPause() {
        if (bonusWebPage != null) {
            bonusWebPage.callFinishEnablePush();
        }
    }
}
