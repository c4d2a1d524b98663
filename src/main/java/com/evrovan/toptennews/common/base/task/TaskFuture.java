/*
 * Lets WelcomeDispatcher run a BaseTask on its pool, check isDone, and cancel it with an
 * interrupt.
 */
package com.evrovan.toptennews.common.base.task;

import java.util.concurrent.FutureTask;

/**
 * 任务调度的future
 *
 */
public final class TaskFuture<Input, Result> extends FutureTask<Result> {
    public TaskFuture(BaseTask<Input, Result> callable) {
        super(callable);
    }
}
