/*
 * Adds expand, title, show and hide controls to the item change notifications.
 */
package com.evrovan.toptennews.base.callback;

public interface StateCallback extends ItemActionListener {


    void setExpanded(boolean expanded);

    void setTitle2(String title);

    void onShow();

    void onHide();
}
