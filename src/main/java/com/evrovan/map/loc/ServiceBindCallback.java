/*
 * Handles the outcome of binding to the service; a rejected bind arrives here as a null service.
 */
package com.evrovan.map.loc;

final class ServiceBindCallback implements ResultCallback2 {
	private final ResultCallback2 onDone;
	private SingleLocateTask owner;

	ServiceBindCallback(SingleLocateTask owner, ResultCallback2 onDone) {
		this.owner = owner;
		this.onDone = onDone;
	}

	/**
	 * 服务可用时发起定位，否则清除定时定位
	 */
	@Override
	public final void onResult(Object o) {
		SGLocService service = (SGLocService) o;
		if (service != null) {
			// The then() call returns the doRunTask promise itself, so the client keeps that
			// promise for WatchStopTask to reject.
			owner.client.result = service.doRunTask(this.owner.client, true).then(onDone,
					onDone);

		} else {
			owner.client.requesting = false;
			// A minTime of -1 makes WatchRescheduler skip rescheduling, because it requires a span
			// of 0 or more.
			owner.client.minTime = -1;
			LocLog.info(this + ".clearWatch()");
			owner.client.mHandler.post(owner.client.stopTask);
		}
	}
}
