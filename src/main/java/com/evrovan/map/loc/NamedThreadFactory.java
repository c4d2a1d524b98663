/*
 * Creates WorkerThreads for SimpleThreadPool named prefix, dash and a counter starting at 1, e.g.
 * "SimpleThreadPool-1". The prefix is read from the owner at each creation, and the atomic counter
 * keeps numbers unique across concurrent calls.
 */
package com.evrovan.map.loc;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	private AtomicInteger threadCounter;
	private SimpleThreadPool owner;

	NamedThreadFactory(SimpleThreadPool owner) {
		this.owner = owner; 
		threadCounter = new AtomicInteger(0);
	}
	
	@Override
	public final Thread newThread(Runnable r) {
		final WorkerThread thread = new WorkerThread(this, r);
		thread.setName(new StringBuilder()
				.append(owner.threadNamePrefix)
				.append("-")
				.append(threadCounter.incrementAndGet()).toString());
		return thread;
	}
	
}
