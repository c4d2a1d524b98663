/*
 * Executor that builds its ThreadPoolExecutor on the first execute call, so shutdown before any
 * task does nothing.
 */
package com.evrovan.map.loc;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class SimpleThreadPool implements Executor {
	private int corePoolSize = 3;
	private int maxPoolSize = 12;
	private long keepAliveTime = 30000L;
	
	String threadNamePrefix = "SimpleThreadPool";
	private ThreadPoolExecutor pool;
	
	@Override
	public final void execute(Runnable command) {
		if (pool == null) {
			createPool();
		}
		pool.execute(command);
	}
	
	public final void shutdown() {
		if (pool != null) {
			pool.shutdown();
		}
	}
	
	/**
	 * Re-checks under the lock so concurrent first calls build one pool. With the 1024-slot queue,
	 * threads beyond the 3 core start only once the queue is full; with 12 threads busy the oldest
	 * queued task is dropped, and after shutdown new tasks are discarded silently.
	 */
	private synchronized void createPool() {
		if (pool == null) {
			pool = new ThreadPoolExecutor(
					corePoolSize,
					maxPoolSize,
					keepAliveTime,
					TimeUnit.MILLISECONDS, 
					new LinkedBlockingQueue(1024), 
					new ThreadPoolExecutor.DiscardOldestPolicy());
			pool.setThreadFactory(new NamedThreadFactory(this));
		}
	}
	
}
