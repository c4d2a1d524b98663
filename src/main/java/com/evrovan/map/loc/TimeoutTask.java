/*
 * After 30 seconds, rejects resultSink with code 3; it has no effect if it is already settled.
 */
package com.evrovan.map.loc;

final class TimeoutTask implements Runnable {
	private LocRunner owner;
	TimeoutTask(LocRunner owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		try {
			owner.resultSink.reject(new LocResult(3, "time out"));
		} catch (Throwable e) {
		}
	}
}
