/*
 * A lazily created, process-wide singleton owns one single-thread executor. Submitted pingback
 * tasks run one at a time, in submission order, off the caller's thread.
 */
package com.evrovan.toptennews.common.pingback.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送pingback的线程池，任务在单个线程中按提交顺序执行
 */
public class PingbackExecutor {

    private static volatile PingbackExecutor instance;
    private final ExecutorService executor;

    public static PingbackExecutor getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (PingbackExecutor.class) {
                if (instance == null) {
                    instance = new PingbackExecutor();
                }
            }
        }
        return instance;
    }

    private PingbackExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
