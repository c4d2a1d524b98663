/*
 * Caches a location Promise and hands the same one back while it is still pending or, once
 * settled, while it is no older than maxAge. New promises come from Pipeline.buildLocation chained
 * with two listeners, and TimestampCallback2 writes lastUpdate when a result resolves.
 */
package com.evrovan.map.loc;

final class CachedPipeline extends Pipeline {
    private ResultCallback2 timestampListener;
    private final long maxAge;
    private ResultCallback2 completionListener;
    /**
     * Elapsed-time stamp of the last resolved result, written by TimestampCallback2 and compared
     * with maxAge in getLocation.
     */
    long lastUpdate;
    
    public CachedPipeline(final ResultCallback2 primary, final ResultCallback2 fallback, final long maxAge) {
        super(primary, fallback);
        this.timestampListener = new TimestampCallback2(this);
        this.completionListener = new TimestampCallback(this);
        this.maxAge = maxAge;
    }
    
    @Override
    public final synchronized Promise getLocation() {
        Promise promise;
        // Example: with maxAge 30000 and lastUpdate 10000, a settled promise is reused at elapsed
        // time 35000 (25000 ≤ 30000) but rebuilt at 45000 (35000 > 30000).
        if (this.location != null && (!this.location.isSettled() || LocationUtils.elapsedTime() - this.lastUpdate <= this.maxAge)) {
            promise = this.location;
            if (promise.isSettled()) {
                LocLog.info("使用已有结果");
            }
        }
        else {
            // The chained promise returned by then is the one stored and returned, so callers see
            // the result only after the listeners are attached.
            promise = this.buildLocation().then(this.timestampListener, this.completionListener);
            this.location = promise;
        }
        return promise;
    }
}
