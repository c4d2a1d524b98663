/*
 * Callbacks ProfilePresenter uses to report load and save outcomes; ModifyUserInfoActivity
 * implements them.
 */
package com.evrovan.toptennews.main.personal.view;

import com.evrovan.toptennews.main.personal.model.UserProfile;

public interface ProfileView {
    void onLoadSuccess(UserProfile profile);

    void onLoadFailed();

    void onSaveSuccess();

    void onSaveFailed();
}
