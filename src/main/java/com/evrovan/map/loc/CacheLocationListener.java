/*
 * Location listener that caches the latest fix from each source on its LocationProvider: GPS fixes
 * go to gpsLocation and network fixes to networkLocation, each as a LocationSample. Locations from
 * any other provider, null locations and exceptions are ignored, and the provider status callbacks
 * do nothing.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 缓存GPS与网络坐标的位置监听器
 */
final class CacheLocationListener implements LocationListener {
    private LocationProvider owner;

    CacheLocationListener(LocationProvider provider) {
        owner = provider;
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            if (location != null) {
                if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                    // Accuracy is truncated to an int, e.g. 12.9 becomes 12, and the sample is
                    // stamped with the time of receipt rather than the time stored in the
                    // Location.
                    owner.gpsLocation =
                            new LocationSample(location.getLongitude(), location.getLatitude(),
                                    (int) location.getAccuracy(), LocationUtils.currentTime());
                } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                    owner.networkLocation =
                            new LocationSample(location.getLongitude(), location.getLatitude(),
                                    (int) location.getAccuracy(), LocationUtils.currentTime());
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
