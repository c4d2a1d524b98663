/*
 * Asks the runner to deliver a result, then calls fallback if resultSink is still unsettled.
 */
package com.evrovan.map.loc;

final class RetryTask implements Runnable {
	private LocRunner owner;
	RetryTask(LocRunner owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		try {
			try {
				// Guarded on its own so that a failing deliverResult still lets the fallback run.
				owner.deliverResult();
			} catch (Throwable e) {
				LocLog.info("deliverResult failed: " + e);
			}
			
			if(!owner.resultSink.isSettled()) {
				LocLog.info("\u4efb\u52a1\u5c1a\u672a\u5b8c\u6210,\u7acb\u523b\u542f\u52a8\u5176\u4ed6\u7b56\u7565!");
				owner.fallback();
			}
		} catch (Throwable e) {
			LocLog.info("fallback failed: " + e);
		}
	}
}
