/*
 * Gives every PageListener method an empty body, so a subclass can override only the events it
 * cares about and ignore the rest.
 */
package com.evrovan.toptennews.base.callback;

public class PageListenerAdapter implements PageListener {

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshEnd() {

    }
}
