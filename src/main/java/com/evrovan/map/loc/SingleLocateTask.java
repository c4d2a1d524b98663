package com.evrovan.map.loc;

/**
 * 单次定位，绑定Service后由Service发起定位请求。
 */
final class SingleLocateTask implements Runnable {

	SGLocClient client;

	SingleLocateTask(SGLocClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		try {
			// Stays true until SingleLocateCallback or ServiceBindCallback clears it; meanwhile
			// WatchRescheduler skips rescheduling.
			this.client.requesting = true;

			LocLog.info(this.client + ".singleRun.run()");
			SingleLocateCallback callback = new SingleLocateCallback(this);

			// A rejected bind reaches the callback as a null service, which clears the flag.
			ServiceBindCallback bindCallback = new ServiceBindCallback(this, callback);
			this.client.engine.connect().then(bindCallback, bindCallback);
		} catch (Throwable e) {
		}
	}
}
