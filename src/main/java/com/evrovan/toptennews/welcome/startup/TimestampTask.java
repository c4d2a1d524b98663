/*
 * Background startup task that asks NewsDao for a publish-time cut-off based on the current time
 * and stores it in ApiConfig.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.recycle.ApiConfig;

import java.util.Date;

public class TimestampTask extends BaseTask<Void, Void> {
    public TimestampTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void param) throws InterruptedException {
        // Current milliseconds are divided by 1000 and cast to int, giving whole seconds; for
        // example, 1234567 ms becomes 1234.
        ApiConfig.getInstance().setPublishTimeBefore(
                NewsDao.getPublishTimeBefore((int) (new Date().getTime() / 1000)));
        return null;
    }

    @Override
    protected void onFinish(Void result) {
    }

    @Override
    protected void onStart(Void param) {

    }
}
