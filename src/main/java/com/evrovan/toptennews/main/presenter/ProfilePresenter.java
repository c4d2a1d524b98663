/*
 * Presenter contract that sends a user id and can be recycled through Recyclable.
 */
package com.evrovan.toptennews.main.presenter;

import com.evrovan.toptennews.presenter.Recyclable;

public interface ProfilePresenter extends Recyclable {
    void submitUserId(String userId);
}
