/*
 * Sends one result to the client's listeners. A success goes to every location listener, and an
 * error goes to every error listener with its code and message. It iterates the client's lists
 * directly.
 */
package com.evrovan.map.loc;

import java.util.Iterator;

/**
 * 结果下发执行过程逻辑。
 */
final class ResultDispatchTask implements Runnable {

	private SGLocClient client;
	private final LocResult result;

	ResultDispatchTask(SGLocClient client, LocResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public final void run() {
		LocLog.info("Got Result: " + result);
		if (!result.hasError()) {
			LocLog.info("locListenerLs size: " + client.locationListeners.size());
			Iterator it = client.locationListeners.iterator();
			while (it.hasNext()) {
				LocResultListener locListener = (LocResultListener) it.next();
				locListener.onLocation(result);
			}
		} else {
			LocLog.info("errListenerLs size: " + client.errorListeners.size());
			Iterator it = client.errorListeners.iterator();
			while (it.hasNext()) {
				ErrorListener errorListener = (ErrorListener) it.next();
				errorListener.onError(result.getCode(), result.getMessage());
			}
		}
	}
}
