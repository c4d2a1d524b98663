/*
 * Promise callback that ignores its argument and posts the owning LocRunner's retryTask onto the
 * service handler for any result.
 */
package com.evrovan.map.loc;

final class CompletionCallback implements ResultCallback2 {
    private LocRunner owner;
    
    CompletionCallback(final LocRunner o) {
        this.owner = o;
    }
    
    @Override
    public final void onResult(final Object r) {
        this.owner.service.mHandler.post(this.owner.retryTask);
    }
}
