package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.core.task.BaseTask;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.recycle.ApiConfig;

import java.util.Date;

public class TimestampTask extends BaseTask<Void, Void> {
    public TimestampTask() {
        super(null);
    }

    @Override
    protected Void runInBackground(Void param) throws InterruptedException {
        ApiConfig.getInstance().setPublishTimeBefore(
                NewsDao.getPublishTimeBefore((int) (new Date().getTime() / 1000)));
        return null;
    }

    @Override
    protected void onSucceeded(Void result) {
    }

    @Override
    protected void onCancelled(Void param) {

    }
}
