/*
 * Runs a repeating-mode task (false) on the bound service and calls onDone on either outcome.
 */
package com.evrovan.map.loc;

final class ServiceWatchCallback implements ResultCallback2 {

	private SGLocClient client;
	private final ResultCallback2 onDone;

	ServiceWatchCallback(SGLocClient client, ResultCallback2 onDone) {
		this.client = client;
		this.onDone = onDone;
	}

	@Override
	public final void onResult(Object o) {
		SGLocService service = (SGLocService) o;
		service.doRunTask(this.client, false).then(
				onDone, onDone);
	}
}
