/*
 * Listener for passive location updates that marks its LocationProvider as having a fix and passes
 * each converted fix to the provider's callback, if one is set. Exceptions from conversion or the
 * callback are swallowed. Disabling any provider clears the fix flag; enabling and status changes
 * do nothing.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 被动位置监听器
 */
final class PassiveLocationListener implements LocationListener {
    private LocationProvider owner;

    PassiveLocationListener(LocationProvider provider) {
        owner = provider;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            try {
                // gotFix is set even when no callback is registered.
                owner.gotFix = true;
                if (owner.listener != null) {
                    owner.listener.onLocation(owner.toLocationFix(location));
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    @Override
    public final void onProviderDisabled(String s) {
        owner.gotFix = false;
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
