/*
 * Timeout task for a LocProvider. It sets done first, so a later cancel takes the removeRequest
 * path. If the result is still pending, it then registers the request id with the source.
 */
package com.evrovan.map.loc;

final class TimeoutRunnable implements Runnable {
    private LocProvider owner;
    
    TimeoutRunnable(final LocProvider o) {
        this.owner = o;
    }
    
    @Override
    public final void run() {
        try {
            this.owner.done = true;
            if (!this.owner.result.isSettled()) {
                this.owner.source.addRequest(this.owner.requestId);
            }
        }
        catch (Throwable e) {
        }
    }
}
