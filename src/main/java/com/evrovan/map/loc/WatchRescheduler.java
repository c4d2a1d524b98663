/*
 * Re-arms the client's timeoutTask so the next fix comes one interval after the last one. It does
 * this only while the watch is active and idle.
 */
package com.evrovan.map.loc;

/**
 * 按定位间隔重新安排下一次定位。
 */
final class WatchRescheduler implements Runnable {

	private SGLocClient client;

	WatchRescheduler(SGLocClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		synchronized (client) {
			try {
				long span = client.minTime;
				if (!client.cancelled && !client.requesting && span >= 0) {
					// 只有启动条件成立时，才直接重设
					client.mHandler.removeCallbacks(client.timeoutTask);
					// For example, span 5000, lastFixTime 10000 and now 12000 give a 3000 ms
					// delay. At now 16000 the delay is -1000 and is clamped to 0.
					long delay = span + client.lastFixTime - LocationUtils.currentTime();
					client.mHandler.postDelayed(client.timeoutTask, Math.max(0, delay));
				}
			} catch (Throwable e) {
			}
		}
	}

}
