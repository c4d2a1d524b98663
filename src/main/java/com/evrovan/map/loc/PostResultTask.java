/*
 * Handler task that resolves the result sink of the runner behind a ResultPostCallback with one
 * LocResult; any Throwable from resolve is swallowed.
 */
package com.evrovan.map.loc;

final class PostResultTask implements Runnable {
    private final LocResult result;
    private ResultPostCallback owner;
    
    PostResultTask(final ResultPostCallback o, final LocResult r) {
        this.owner = o;
        this.result = r;
    }
    
    @Override
    public final void run() {
        try {
            this.owner.owner.resultSink.resolve(this.result);
        }
        catch (Throwable e) {
        }
    }
}
