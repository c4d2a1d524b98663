/*
 * Provides one lazily created shared executor whose single worker thread runs submitted tasks one
 * at a time in submission order.
 */
package com.evrovan.toptennews.e;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialExecutor {

    private Executor                      executor = Executors.newSingleThreadExecutor();


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SerialExecutor instance;

    public static SerialExecutor getInstance() {
        if (instance == null) {
            synchronized (SerialExecutor.class) {
                if (instance == null)
                    instance = new SerialExecutor();
            }
        }
        return instance;
    }

    private SerialExecutor() {
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

}
