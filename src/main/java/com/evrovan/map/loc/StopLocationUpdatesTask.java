/*
 * Handler task that undoes StartLocationUpdatesTask: it removes the cache and passive location
 * listeners when the passive constant exists, removes the GPS status listener, and finally quits
 * the handler it was given, swallowing any failures.
 */
package com.evrovan.map.loc;

import android.os.Handler;

/**
 * 停止定位更新的后台执行任务
 */
final class StopLocationUpdatesTask implements Runnable {
    private LocationProvider owner;
    private final Handler handler;

    StopLocationUpdatesTask(LocationProvider provider, Handler loc_params_handler) {
        owner = provider;
        handler = loc_params_handler;
    }

    /**
     * 任务执行体
     */
    @Override
    public final void run() {
        try {
            if (LocationProvider.PASSIVE_PROVIDER_AVAILABLE) {
                owner.locationManager.removeUpdates(owner.cacheLocationListener);
                owner.locationManager.removeUpdates(owner.passiveLocationListener);
            }
        } catch (Exception ex) {
            // ignore
        }
        try {
            owner.locationManager.removeGpsStatusListener(owner.gpsStatusListener);
        } catch (Exception ex) {
            // ignore
        }

        // Quitting is the last step, so both removals above have already run on this handler.
        LocationUtils.quitHandler(handler);
    }
}
