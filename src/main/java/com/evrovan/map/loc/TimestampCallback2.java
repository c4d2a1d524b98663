/*
 * Resolution listener for CachedPipeline that records the current elapsed time in lastUpdate,
 * which starts the maxAge window.
 */
package com.evrovan.map.loc;

final class TimestampCallback2 implements ResultCallback2 {
    private CachedPipeline owner;
    
    TimestampCallback2(final CachedPipeline o) {
        this.owner = o;
    }
    
    @Override
    public final void onResult(final Object r) {
        this.owner.lastUpdate = LocationUtils.elapsedTime();
    }
}
