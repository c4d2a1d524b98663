package com.evrovan.toptennews.utils.defake;

import android.content.Context;
import android.os.AsyncTask;

import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.defake.impl.RequestParamsProvider;
import com.evrovan.toptennews.utils.defake.impl.SettingServiceImpl;
import com.evrovan.toptennews.utils.defake.impl.StringUploader;

public class ReporterStarter {
    /**
     * Builds the reporter on the parallel AsyncTask executor.
     */
    public static void init(Context context) {
        AsyncTask<Context, Void, Void> task = new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                Context context = params[0];

                // Passing a null encryptor sends the query text unencoded.
                DelayedReporter reporter = new DelayedReporter(new SettingServiceImpl(context),
                        new StringUploader(),
                        new RequestParamsProvider(),
                        null,
                        ScreenUtils.getConfigValueD(),
                        ScreenUtils.getVersionName(context),
                        context);
                // The attempt runs immediately but is skipped if a report succeeded within 24
                // hours (86,400,000 ms).
                reporter.scheduleReport((long) (24 * 3600 * 1000), 0);
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }
}
