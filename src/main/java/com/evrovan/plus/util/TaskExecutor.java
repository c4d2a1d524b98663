/*
 * Runs background work on one shared single-thread executor, so submitted tasks execute one at a
 * time in submission order. SafeTask wraps a task body: InvalidFormatException and
 * InvalidAppException are rethrown, and any other throwable goes to the static onException
 * handler.
 */
package com.evrovan.plus.util;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.InvalidFormatException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        // A shut-down executor is replaced before submitting, so execute keeps accepting work
        // after a shutdown.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    public abstract static class SafeTask implements Runnable {
        public abstract void runTask();

        @Override
        public void run() {
            try {
                runTask();
            } catch (InvalidFormatException e) {
                throw e;
            } catch (InvalidAppException e) {
                throw e;
            } catch (Throwable e) {
                SogouPlus.onException(e);
            }
        }
    }
}
