package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.core.task.BaseTask;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.recycle.RecycleNewsManager;

public class PreferencesTask extends BaseTask<Void, Void> {
    public PreferencesTask() {
        super(null);
    }

    @Override
    protected Void runInBackground(Void params) throws InterruptedException {
        RecycleNewsManager.getInstance().init();
        RecycleNewsManager.getInstance().refresh(false);

        ApiConfig.getInstance().save();

        return null;
    }

    @Override
    protected void onSucceeded(Void result) {

    }

    @Override
    protected void onCancelled(Void param) {

    }
}
