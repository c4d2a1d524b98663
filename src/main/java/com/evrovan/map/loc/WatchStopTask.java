/*
 * Ends a watch by stopping GPS updates, dropping any pending timeoutTask and rejecting the current
 * result.
 */
package com.evrovan.map.loc;

final class WatchStopTask implements Runnable {

	private SGLocClient client;

	WatchStopTask(SGLocClient client) {
		this.client = client;
	}

	@Override
	public final void run() {

		client.stopGpsUpdates();

		// 取消待执行的定位
		client.mHandler.removeCallbacks(client.timeoutTask);

		try {
			if (client.result != null) {
				// An already settled result ignores this reject, but it is still cleared.
				client.result.reject(new LocResult(2, "WATCH_CLEAR"));
				client.result = null;
			}
		} catch (Throwable e) {
		}
	}

}
