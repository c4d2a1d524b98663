/*
 * Background startup task that initializes RecycleNewsManager, refreshes it with false, and then
 * saves ApiConfig. The save comes after both calls return, and the start and finish hooks are
 * empty.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.recycle.RecycleNewsManager;

public class PreferencesTask extends BaseTask<Void, Void> {
    public PreferencesTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void params) throws InterruptedException {
        RecycleNewsManager.getInstance().init();
        RecycleNewsManager.getInstance().refresh(false);

        ApiConfig.getInstance().save();

        return null;
    }

    @Override
    protected void onFinish(Void result) {

    }

    @Override
    protected void onStart(Void param) {

    }
}
