/*
 * Runs two LocProviders in parallel, one on service.gpsTask and one on service.networkTask, each
 * with its own timeout. Starting, cancelling and rescheduling always act on both in the same
 * order. The shared result is rejected only when both providers have been rejected.
 */
package com.evrovan.map.loc;

final class TwinRunner extends LocRunner {
    private final LocProvider secondRequest;
    private final LocProvider firstRequest;
    
    public TwinRunner(final SGLocService service, final Promise result, final long firstTimeout, final long secondTimeout) {
        super(service, result);
        LocLog.info("TwinRunner: " + firstTimeout + ", " + secondTimeout);
        this.firstRequest = new LocProvider(this, service.gpsTask, firstTimeout);
        this.secondRequest = new LocProvider(this, service.networkTask, secondTimeout);
    }
    
    @Override
    protected final void startAttempt() {
        this.firstRequest.start();
        this.secondRequest.start();
    }
    
    @Override
    protected final void stopAttempt() {
        this.firstRequest.cancel();
        this.secondRequest.cancel();
    }
    
    @Override
    protected final void fallback() {
        // Rescheduling fires each pending provider's timeout at once instead of waiting out its
        // delay.
        this.firstRequest.reschedule();
        this.secondRequest.reschedule();
    }
    
    @Override
    protected final void deliverResult() {
        // Rejects only if the sink is still pending and both requests failed. If one request is
        // still pending or resolved, nothing happens here.
        if (!this.resultSink.isSettled() && this.firstRequest.result.isRejected() && this.secondRequest.result.isRejected()) {
            this.resultSink.reject(new LocResult(2, "ALL_FAIL"));
        }
    }
}
