/*
 * Opens an AsyncOpener unless already open, marking state 1 during doOpen and 2 afterwards, even
 * if doOpen throws.
 */
package com.evrovan.m.android.t.l;

class OpenTask implements Runnable {
    
    putil.AsyncOpener target;

    public void run() {
        
        if (target.isOpen()) {
            return;
        }
        
        target.mState = 1;
        
        try {
            target.doOpen();
        } catch (Exception e1) {
            /* IGN */
        }
        
        target.mState = 2;
    }
}
