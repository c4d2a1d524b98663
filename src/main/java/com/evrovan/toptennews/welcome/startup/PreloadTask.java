package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.common.core.task.BaseTask;

public class PreloadTask extends BaseTask<Void, Void> {

    public PreloadTask() {
        super(null);
    }

    @Override
    protected Void runInBackground(Void param) throws InterruptedException {
        NetworkStatusStore.getInstance().start();
        return null;
    }

    @Override
    protected void onSucceeded(Void result) {
    }

    @Override
    protected void onCancelled(Void param) {
    }
}
