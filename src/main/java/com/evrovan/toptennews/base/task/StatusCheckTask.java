/*
 * Adapts BaseTask's untyped hooks to typed ones. The work step reads a Context and an Integer from
 * the argument array and returns the Boolean from ConfigUtils2.check. The finish step hands that
 * Boolean to handleResult, which subclasses override.
 */
package com.evrovan.toptennews.base.task;

import android.content.Context;

import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.utils.ConfigUtils2;

public class StatusCheckTask extends BaseTask {

    public StatusCheckTask(Object[] params) {
        super(params);
    }

    @Override
    protected Object doInBackground(Object param) throws InterruptedException {
        return checkStatus((Object[])param);
    }

    @Override
    protected void onStart(Object progress) {
        handleProgress((Object[])progress);
    }

    @Override
    protected void onFinish(Object result) {
        handleResult((Boolean)result);
    }

    protected Boolean checkStatus(Object[] args) {
        // args must hold a Context at index 0 and an Integer at index 1. A shorter array throws on
        // indexing, and other types throw at the cast.
        return ConfigUtils2.check((Context) args[0], (Integer) args[1]);
    }

    protected void handleProgress(Object[] args) {
    }

    protected void handleResult(Boolean status) {
    }

}
