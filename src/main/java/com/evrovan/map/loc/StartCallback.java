/*
 * Runs on either outcome of resultSink to stop the attempt and cancel the pending timeout.
 */
package com.evrovan.map.loc;

final class StartCallback implements ResultCallback2 {
	private LocRunner owner;
	StartCallback(LocRunner owner) {
		this.owner = owner;
	}
	@Override
	public final void onResult(Object ignore) {
		LocLog.info("\u5b9a\u4f4d\u8bf7\u6c42" + (owner.resultSink.isResolved() ? "\u6210\u529f" : "\u5931\u8d25"));
		
		owner.stopAttempt();
		
		owner.service.mHandler.removeCallbacks(owner.timeoutTask);
	}
}
