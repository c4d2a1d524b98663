package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.core.task.BaseTask;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.recycle.ApiConfig;

public class CacheInitTask extends BaseTask<Void, Void> {

    public CacheInitTask() {
        super(null);
    }

    @Override
    protected Void runInBackground(Void param) throws InterruptedException {
        // Loads cached indexes from local storage into ApiConfig off the main thread during the
        // second startup phase.
        ApiConfig.getInstance().setIndexes(NewsDao.loadIndexes());
        return null;
    }

    @Override
    protected void onSucceeded(Void result) {

    }

    @Override
    protected void onCancelled(Void param) {


    }

}
