/*
 * Runs one task at default thread priority; any throwable from it is caught there, so it never
 * reaches the thread's uncaught-exception handler, and a null task ends the thread at once.
 */
package com.evrovan.map.loc;

final class WorkerThread extends Thread {
	private final Runnable task;
	
	WorkerThread(NamedThreadFactory namedThreadFactory, Runnable r) {
		super();
		this.task = r;
	}

	@Override
	public final void run() {
		try {
			android.os.Process.setThreadPriority(android.os.Process
					.THREAD_PRIORITY_DEFAULT);
			if (task != null) {
				task.run();
			}
		} catch (Throwable ignored) {
		}
	}
	
}
