/*
 * Single-method interface through which a page can be asked to close its activity.
 */
package com.evrovan.toptennews.presenter;

public interface PageLifecycle {
    void closeActivity();
}
