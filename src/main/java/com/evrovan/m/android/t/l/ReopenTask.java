/*
 * Marks an AsyncOpener state 1, closes it first if it was open, then opens it and marks state 2;
 * exceptions from either step are ignored.
 */
package com.evrovan.m.android.t.l;

class ReopenTask implements Runnable {
    
    putil.AsyncOpener target;

    public void run() {
        
        boolean wasOpen = target.isOpen();
        target.mState = 1;
        
        if (wasOpen) {

            try {
                target.doClose();
            } catch (Exception e) {
                /* IGN */
            }
        }

        try {
            target.doOpen();
        } catch (Exception e1) {
            /* IGN */
        }
        target.mState = 2;
    }
}
