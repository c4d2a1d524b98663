/*
 * Runs a batch of BaseTasks in parallel and reports once when the batch ends. The caller runs each
 * task's init, and a pool with one thread per task runs the tasks. A watcher thread waits for the
 * pool and cancels tasks still running after the timeout. It then posts finish for each task that
 * was not cancelled, followed by the callback, to the singleton's Handler.
 */
package com.evrovan.toptennews.common.base.task;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度
 * 
 */
public class WelcomeDispatcher {

    public static WelcomeDispatcher getInstance() {
        return TaskRunnerHolder.instance;
    }

    private WelcomeDispatcher() {
    }

    private static class TaskRunnerHolder {
        private static WelcomeDispatcher instance = new WelcomeDispatcher();
    }

    /**
     * Binds to the looper of the thread that first calls getInstance. Because finish asserts the
     * main thread, that thread must be the main thread.
     */
    private Handler handler = new Handler();


    public void execute(BaseTask task, final ResultCallback callback) {
        List<BaseTask> taskList = new ArrayList<BaseTask>();
        taskList.add(task);
        execute(taskList, callback);
    }

    public void execute(List<BaseTask> tasks, final ResultCallback callback) {
        // Long.MAX_VALUE milliseconds makes the wait effectively unbounded.
        execute(tasks, Long.MAX_VALUE, callback);
    }

    public void execute(List<BaseTask> tasks, final long timeout, final ResultCallback callback) {
        if (tasks == null || tasks.isEmpty()) {
            // A null or empty list reports false at once and runs no finish.
            notifyCallback(callback, false, null);
            return;
        }

        Map<BaseTask, TaskFuture> map = new HashMap<BaseTask, TaskFuture>();
        final ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
        for (BaseTask task : tasks) {
            // Runs on the calling thread, so a caller that is not the main thread makes init
            // throw.
            task.init();
            TaskFuture<?, ?> future = new TaskFuture(task);
            map.put(task, future);
            executor.execute(future);
        }
        executor.shutdown();

        final Map<BaseTask, TaskFuture> futures = map;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean normal = true;
                try {
                    while (!executor.isTerminated()) {
                        // Each pass waits up to timeout ms and then interrupts every task still
                        // running; a task that ignores the interrupt keeps the loop waiting for
                        // another timeout. For example, with a timeout of 3000 and tasks of 1 s
                        // and 10 s, the second task is cancelled at 3 s, finish runs only for the
                        // first, and onResult still gets true.
                        executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                        for (Map.Entry<BaseTask, TaskFuture> entry : futures.entrySet()) {
                            TaskFuture future = entry.getValue();
                            if (!future.isDone()) {
                                future.cancel(true);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Only an interrupt of this watcher thread makes the flag false.
                    normal = false;
                }
                notifyCallback(callback, normal, futures);
            }
        }).start();
    }

    private void notifyCallback(final ResultCallback callback,
                                final boolean normal, final Map<BaseTask, TaskFuture>  futures) {
        // Without a callback nothing is posted, so no task's finish runs.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishTasks(futures);
                    callback.onResult(normal);
                }
            });
        }
    }

    private void finishTasks(Map<BaseTask, TaskFuture> futures) {
        if (futures != null) {
            for (Map.Entry<BaseTask, TaskFuture> entry : futures.entrySet()) {
                BaseTask task = entry.getKey();
                if (!entry.getValue().isCancelled()) {
                    task.finish();
                }
            }
        }
    }

    public interface ResultCallback {
        public void onResult(boolean completed);
    }
}
