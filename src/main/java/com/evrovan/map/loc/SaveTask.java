/*
 * Runnable posted by HttpUtils.onLocation that passes a fix to LocationCollector.onLocationUpdate
 * with the owner's dispatcher; exceptions are logged rather than rethrown.
 */
package com.evrovan.map.loc;

final class SaveTask implements Runnable {
    private HttpUtils owner;
    private final LocationFix fix;

    SaveTask(HttpUtils owner, LocationFix fix) {
        this.owner = owner;
        this.fix = fix;
    }

    @Override
    public final void run() {
        try {
            LocationCollector.onLocationUpdate(this.owner.dispatcher, this.fix);
        } catch (Exception e) {
            LocLog.info("to Save error: " + e.getMessage());
        }

    }
}
