/*
 * Closes an AsyncOpener if it is open, marking state 3 during doClose and 0 afterwards, ignoring
 * exceptions.
 */
package com.evrovan.m.android.t.l;

class CloseTask implements Runnable {
    
    putil.AsyncOpener target;

    public void run() {
        
        if (!target.isOpen()) {
            return;
        }
        
        target.mState = 3;
        
        try {
            target.doClose();
        } catch (Exception e1) {
            /* IGN */
        }
        
        target.mState = 0;
    }
}
