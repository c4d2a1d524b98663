/*
 * Callback for a tab that receives a profile response and can be asked to refresh.
 */
package com.evrovan.toptennews.main.fragment;

import com.evrovan.toptennews.main.model.ProfileResponse;

public interface TabContentListener {
    void setTabItem(ProfileResponse response);
    void refreshContent();
}
