/*
 * Startup task run in three steps. init calls onStart on the main thread; call runs doInBackground
 * on a worker thread and stores the result; finish passes that result to onFinish on the main
 * thread. init and finish throw on any other thread.
 */
package com.evrovan.toptennews.common.base.task;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * 启动任务
 *
 */
public abstract class BaseTask<Input, Result> implements Callable<Result> {
    private Input input;
    private Result mResult;

    public BaseTask(Input input) {
        this.input = input;
    }

    public final void init() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("初始化的init操作需要在主线程里面运行");
        }
        onStart(input);
    }

    public final void finish() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("初始化的finished操作需要在主线程里面运行");
        }
        onFinish(mResult);
    }

    @Override
    public Result call() throws Exception {
        // Kept for finish. If doInBackground throws, the field keeps its earlier value, which is
        // null on the first run.
        mResult = doInBackground(input);
        return mResult;
    }

    public Result getResult() {
        return mResult;
    }

    protected abstract void onStart(Input in);

    protected abstract Result doInBackground(Input in) throws InterruptedException;

    protected abstract void onFinish(Result result);
}
