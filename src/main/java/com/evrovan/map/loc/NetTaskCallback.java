/*
 * Turns the scan outcome into a LocRequest and runs the HTTP phase on the executor.
 */
package com.evrovan.map.loc;

final class NetTaskCallback implements ResultCallback2 {

	private NetLocateTask netTask;

	NetTaskCallback(NetLocateTask netTask) {
		this.netTask = netTask;
	}

	@Override
	public final void onResult(Object v) {

		// A null scan result is allowed; it is logged and the request is still built and sent.
		ScanResult scanResult = (ScanResult) v;
		try {
			LocLog.info("callNetTask" + (scanResult == null ? " with no scan result" : ""));

			LocRequest request = new LocRequest();
			request.setLocData(scanResult);
			// 提交网络线程
			netTask.locManager.appEnv.getExecutor().execute(new HttpLocateTask(netTask.locManager, netTask, request));
		} catch (Throwable e) {
		}
	}

}
