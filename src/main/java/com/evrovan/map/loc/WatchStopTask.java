package com.evrovan.map.loc;

final class WatchStopTask implements Runnable {

	private SGLocClient client;

	WatchStopTask(SGLocClient client) {
		this.client = client;
	}

	@Override
	public final void run() {

		// The pending run is removed after stopWatch so that one queued earlier cannot fire again.
		client.stopWatch();

		// 取消待执行的定位
		client.mHandler.removeCallbacks(client.singleTask);

		try {
			if (client.watchPromise != null) {
				// The watch promise is rejected with WATCH_CLEAR, so its waiters get an error
				// rather than hanging.
				client.watchPromise.reject(new LocResult(2, "WATCH_CLEAR"));
				client.watchPromise = null;
			}
		} catch (Throwable e) {
		}
	}

}
