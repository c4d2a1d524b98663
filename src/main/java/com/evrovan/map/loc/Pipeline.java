/*
 * Keeps one location Promise at a time and wires an optional primary callback to its resolution
 * and an optional fallback callback to its rejection. getLocation is synchronized, so concurrent
 * callers share the pending promise; a new one is built only after the previous one settles.
 */
package com.evrovan.map.loc;

class Pipeline {
    private ResultCallback2 fallbackSource;
    protected Promise location;
    private ResultCallback2 primarySource;
    
    public Pipeline(final ResultCallback2 primary, final ResultCallback2 fallback) {
        this.primarySource = primary;
        this.fallbackSource = fallback;
    }
    
    /**
     * Either callback may be null, and then that branch gets no handler.
     */
    protected final Promise buildLocation() {
        final Promise promise = new Promise();
        if (this.primarySource != null) {
            promise.whenResolved(this.primarySource);
        }
        if (this.fallbackSource != null) {
            promise.whenRejected(this.fallbackSource);
        }
        return promise;
    }
    
    public synchronized Promise getLocation() {
        Promise promise;
        if (this.location != null && !this.location.isSettled()) {
            promise = this.location;
        }
        else {
            promise = this.buildLocation();
            this.location = promise;
        }
        return promise;
    }
}
