/*
 * Completes a GpsLocateTask: the first non-null fix stops the owner's listener, is copied into a
 * LocResult that resolves the owner's current result, and stamps the service's last GPS fix time.
 * A disabled provider rejects that result instead.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	private GpsLocateTask owner;

	GpsLocationListener(GpsLocateTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (location != null) {
			try {
				// Updates stop before the result is built; any exception in this block is
				// swallowed and leaves the current result unresolved.
				owner.locationManager.removeUpdates(owner.listener);
				final LocResult result = new LocResult((byte) 4);
				result.accuracy = location.getAccuracy();
				result.setCoordinates(location.getLongitude(), location.getLatitude(), owner.service.mode);
				// The satellite count is fixed at 3 rather than read from the fix.
				result.satellites = 3;
				result.altitude = location.getAltitude();
				result.speed = location.getSpeed();
				result.bearing = location.getBearing();
				owner.service.lastGpsFixTime = LocationUtils.currentTime();
				owner.currentResult.resolve(result);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public final void onProviderDisabled(String s) {
		LocLog.info("GPS关闭中,GPS定位失败");
		owner.currentResult.reject(new LocResult(2, "GRS_OFF"));
	}

	@Override
	public final void onProviderEnabled(String s) {
	}

	@Override
	public final void onStatusChanged(String s, int i, Bundle bundle) {
	}
	
}
