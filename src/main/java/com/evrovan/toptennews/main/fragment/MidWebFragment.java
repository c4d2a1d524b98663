/*
 * Runs a main tab that only hosts a child WebPageFragment of type "mid" inside a wrapper layout.
 * Only back handling is passed on to the child; every other tab callback is empty, and
 * getCategoryManager returns null. The child is made when the view is created and is null before
 * that.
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
import com.evrovan.toptennews.main.callback.MainTabCallback;

public class MidWebFragment extends StatusBarFragment implements MainTabCallback {
    private View mContentView;
    /**
     * Replaced by a new instance on each onCreateView.
     */
    private WebPageFragment midWebPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_mid_web_wrapper, container, false);
        addMidWebPage();
        return mContentView;
    }

    private void addMidWebPage() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            midWebPage = new WebPageFragment();
            midWebPage.setPageType("mid");
            // Uses the child fragment manager with a fixed tag, so a new view replaces the
            // previous web page.
            transaction.replace(R.id.mid_web_container, midWebPage, "midcontent");
            // Allows the commit after state is saved, with the risk that the change is lost when
            // the state is restored.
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
        // This tab has no category manager, so callers get null.
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Returns false until the child exists; after that the page decides whether it consumed
        // the back press.
        return midWebPage != null ? midWebPage.onBack() : false;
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
}
