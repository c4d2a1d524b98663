/*
 * One-shot result holder: then queues a callback while unresolved or calls it at once with the
 * stored value, and resolve stores the first value, calls the queued callbacks in order and clears
 * them. Later resolve calls do nothing.
 */
package com.evrovan.map.loc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class ScanFuture {
    private PromiseState state = PromiseState.pending;
    private List callbacks = new LinkedList();
    private Object value = null;
    
    private synchronized boolean isResolved() {
        return this.state == PromiseState.resolved;
    }

    public final synchronized ScanFuture then(ResultCallback2 callback) {
        if(!isResolved()) {
            this.callbacks.add(callback);            
        } else {
            // Callbacks run while this object's lock is held, on the registering or resolving
            // thread.
            callback.onResult(this.value);
        }
        return this;
    }    
	    
    public final synchronized ScanFuture resolve(Object result) {
        if(!isResolved()) {
            this.value = result;
            //change state
            this.state = PromiseState.resolved;
            //execute callbacks
            Iterator itr = this.callbacks.iterator();
            while(itr.hasNext()) {
                ResultCallback2 callback = (ResultCallback2)itr.next();
                callback.onResult(result);
            }
            this.callbacks.clear();
        }
        return this;      
    }    
}
