/*
 * Wraps one LocProvider, backed by either the GPS or the network task, and maps the runner hooks
 * onto it.
 */
package com.evrovan.map.loc;

final class SingleProviderRunner extends LocRunner {
	private final LocProvider provider;
	public SingleProviderRunner(SGLocService parent, Promise resultSink, boolean isGps) {
		super(parent, resultSink);
		LocLog.info("AloneRunner: " + (isGps ? "GPS" : "NET"));
		provider = new LocProvider(this, 
				(isGps ? parent.gpsTask : parent.networkTask), 0L);
	}
	@Override
	protected final void startAttempt() {
		provider.start();
	}
	@Override
	protected final void stopAttempt() {
		provider.cancel();
	}
	@Override
	protected final void fallback() {
		provider.reschedule();
	}
	@Override
	protected final void deliverResult() {
		// Only a rejection is copied over; a resolved or pending provider result leaves resultSink
		// alone.
		if(provider.result.isRejected()) {
			resultSink.reject((LocResult)provider.result.getRejectReason());
		}
	}
}
