package com.evrovan.udp.httprequest.async.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask that is started with start(params) on the shared pool, or with executeOn on a given
 * executor. doInBackground runs off the main thread and onPostExecute on it.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public void start(Params... params) {
        executeOn(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void executeOn(Executor executor, Params... params) {
        executeOnExecutor(executor, params);
    }
}
