/*
 * Presenter operations to load and save a user's profile, plus recycle.
 */
package com.evrovan.toptennews.main.personal.presenter;

import com.evrovan.toptennews.presenter.Recyclable;

public interface ProfileContract extends Recyclable {

    void load(String userId);

    void save(String userId, String nickName, int age);
}
