/*
 * Implements Android's LocationListener with every callback left empty, so any updates delivered
 * to it change nothing; the client passed to the constructor is not kept.
 */
package com.evrovan.map.loc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class EmptyLocationListener implements LocationListener {
	EmptyLocationListener(SGLocClient client) {
	}

	@Override
	public final void onLocationChanged(Location location) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
