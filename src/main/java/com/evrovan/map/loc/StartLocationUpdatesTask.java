/*
 * Handler task that registers LocationProvider's cache and passive listeners on the passive
 * provider and then adds the GPS status listener. Passive registration is skipped when the passive
 * constant is missing or no handler is available; the GPS listener is added in either case, and
 * failures in either step are swallowed.
 */
package com.evrovan.map.loc;

import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

/**
 * 开始定位更新的后台执行任务
 */
final class StartLocationUpdatesTask implements Runnable {
    private LocationProvider owner;

    StartLocationUpdatesTask(LocationProvider provider) {
        owner = provider;
    }

    /**
     * 任务执行体
     */
    @Override
    public final void run() {
        try {
            Handler h = owner.getHandler();
            if (LocationProvider.PASSIVE_PROVIDER_AVAILABLE && h != null) {
                // Below API 23, the cache listener takes updates at least 10 m apart with no time
                // limit, and the passive listener takes updates at least 5000 ms and 5 m apart.
                if (Build.VERSION.SDK_INT < 23) {
                    owner.locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER, 0, 10, owner.cacheLocationListener
                    );
                    // The passive listener is bound to the handler's looper; the cache listener
                    // uses the calling thread's looper, which is the same handler thread because
                    // this task runs there.
                    owner.locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER, 5000, 5, owner.passiveLocationListener,
                            h.getLooper());
                } else {
                    // API 23及以上使用3小时的最小更新间隔
                    owner.locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER, 10800000, 10, owner.cacheLocationListener
                    );
                    // From API 23, both registrations use a minimum interval of 10800000 ms, three
                    // hours, with the same distance limits as before.
                    owner.locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER, 10800000, 5, owner.passiveLocationListener,
                            h.getLooper());
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        try {
            owner.locationManager.addGpsStatusListener(owner.gpsStatusListener);
        } catch (Exception ex) {
            // ignore
        }
    }
}
