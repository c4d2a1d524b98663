/*
 * Background startup task whose only work is asking NetworkStatusStore to refresh its connected
 * state. It returns null and has empty hooks.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.common.base.task.BaseTask;

public class PreloadTask extends BaseTask<Void, Void> {

    public PreloadTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void param) throws InterruptedException {
        NetworkStatusStore.getInstance().refreshConnected();
        return null;
    }

    @Override
    protected void onFinish(Void result) {
    }

    @Override
    protected void onStart(Void param) {
    }
}
