/*
 * Background startup task that loads the stored indexes from NewsDao and hands them to ApiConfig
 * as page times. It takes no input, and its start and finish hooks are empty.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.recycle.ApiConfig;

public class CacheInitTask extends BaseTask<Void, Void> {

    public CacheInitTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void param) throws InterruptedException {
        ApiConfig.getInstance().setPageTimes(NewsDao.loadIndexes());
        return null;
    }

    @Override
    protected void onFinish(Void result) {

    }

    @Override
    protected void onStart(Void param) {


    }

}
