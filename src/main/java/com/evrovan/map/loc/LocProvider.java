/*
 * Runs one location request for a LocRunner. It asks a LocStrategy for its result, routes that
 * result to the runner's callbacks and arms a timeout on the service handler. The timeout runs
 * TimeoutRunnable, which sets done, and done decides how cancel and reschedule act.
 */
package com.evrovan.map.loc;

final class LocProvider {
    private Runnable timeoutTask;
    volatile Promise result;
    private final long timeout;
    /**
     * Volatile because TimeoutRunnable sets it on the handler thread while cancel and reschedule
     * read it from other callers.
     */
    volatile boolean done;
    private LocRunner context;
    volatile long requestId;
    final LocStrategy source;
    
    LocProvider(final LocRunner c, final LocStrategy l, final long t) {
        this.context = c;
        this.done = false;
        this.timeoutTask = new TimeoutRunnable(this);
        this.source = l;
        this.timeout = t;
    }
    
    public final Promise start() {
        try {
            // Each start takes a new id from the service-wide sequence, so requests registered
            // with the source through addRequest can be told apart.
            this.requestId = this.context.service.sequence.incrementAndGet();
            this.result = this.source.getResult().then(this.context.resultPoster, this.context.completionCallback);
            this.context.service.mHandler.postDelayed(this.timeoutTask, this.timeout);
        }
        catch (Throwable e) {
        }
        // Any Throwable above is swallowed, so the returned value is whatever result holds when
        // start stops.
        return this.result;
    }
    
    public final void cancel() {
        if (!this.result.isSettled()) {
            try {
                // After the timeout has fired, the request id has been registered with the source,
                // so it is removed there. Before that, disarming the pending timer is enough.
                if (this.done) {
                    this.source.removeRequest(this.requestId);
                }
                else {
                    this.context.service.mHandler.removeCallbacks(this.timeoutTask);
                }
            }
            catch (Throwable e) {}
        }
    }
    
    /**
     * Fires the timeout at once by replacing the delayed post with an immediate one. This applies
     * only while the result is pending and the timer has not yet run.
     */
    public final void reschedule() {
        if (!this.result.isSettled() && !this.done) {
            try {
                this.context.service.mHandler.removeCallbacks(this.timeoutTask);
                this.context.service.mHandler.post(this.timeoutTask);
            }
            catch (Throwable e) {
            }
        }
    }
}
