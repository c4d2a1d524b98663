/*
 * Runs one upload pass for LocationDataCollector and then clears its sending flag so a later
 * setEnabled(true) can schedule another pass.
 */
package com.evrovan.map.loc;

final class CollectTask implements Runnable {
    private LocationDataCollector collector;
    
    CollectTask(final LocationDataCollector c) {
        this.collector = c;
    }
    
    @Override
    public final void run() {
        try {
            if (this.collector.enabled) {
                try {
                    this.collector.uploadPending();
                }
                catch (Exception e) {
                    // upload failures are ignored silently
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Cleared in finally so the flag is reset even when the pass is skipped or throws;
            // otherwise setEnabled would never start another task.
            this.collector.sending = false;
        }
    }
}
