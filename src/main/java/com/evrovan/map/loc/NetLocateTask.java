/*
 * Runs the first phase of a network fix. It asks the Wi-Fi scanner for a scan and lets
 * NetTaskCallback start an HttpLocateTask with the outcome. That task later calls submitResult to
 * settle resultSink. The volatile aborted flag is the only cancel signal, and it is checked here
 * and by HttpLocateTask.
 */
package com.evrovan.map.loc;

import android.os.SystemClock;

/**
 * 定位网络线程，负责定位网络部分逻辑
 */
final class NetLocateTask implements Runnable {

	LocationCore locManager;
	volatile boolean aborted;
	private volatile HttpLocateTask currentTask;
	private final ResultCallback2 callback;
	final Promise resultSink;
	/**
	 * Taken at construction, so the logged cost covers the scan, the request building and the
	 * network round trip.
	 */
	long startTime;

	public NetLocateTask(LocationCore locManager,
			Promise promise) {
		this.locManager = locManager;
		this.aborted = false;
		this.currentTask = null;
		this.callback = new NetTaskCallback(this);
		this.resultSink = promise;
		this.startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 经过滤后提交定位结果，无错误则resolve，否则reject
	 */
	final void submitResult(LocRequest request, LocResult result) {
		LocLog.log(4, "upload", "&mid=8&cost=" + (SystemClock.elapsedRealtime() - startTime));
		LocResult filtered = locManager.resultFilter.filter(result);
		LocLog.info("&mid=8&cost=" + (SystemClock.elapsedRealtime() - startTime));
		LocLog.info("submitResult()+result haserror=" + filtered.hasError());
		// The filtered result picks the branch, so a success goes to resolve and an error result
		// goes to reject.
		if (!filtered.hasError()) {
			resultSink.resolve(filtered);
		} else {
			resultSink.reject(filtered);
		}
	}

	/**
	 * 标记网络定位为已被取消，在合适时机中止。
	 */
	public final void abort() {
		this.aborted = true;
	}

	@Override
	public final void run() {
		try {
			if (aborted) {
				LocLog.info("aborted: A");
				return;
			}

			// 获取扫描结果, 完成后进入下一阶段
			locManager.wifiCollector.tryScan2(500L, false)
					.then(callback);

		} catch (Throwable e) {
		}
	}

}
