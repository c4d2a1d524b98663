/*
 * GPS location strategy: starting rejects the current result with code 2 when the service reports
 * GPS off, otherwise requests GPS updates through a GpsLocationListener with a 1000 ms minimum
 * interval, ignoring any exception. Stopping drops the current result and removes those updates.
 */
package com.evrovan.map.loc;

import android.location.LocationListener;
import android.location.LocationManager;

final class GpsLocateTask extends LocStrategy {
	final SGLocService service;
	final LocationManager locationManager;
	final LocationListener listener = new GpsLocationListener(this);

	public GpsLocateTask(SGLocService ss) {
		super(ss);
		this.service = ss;
		this.locationManager = LocationUtils.getLocationManager(ss);
	}

	@Override
	protected final void startStrategy() {
		SGLocService ss = this.service;
		if (!ss.isGpsEnabled()) {
			LocLog.info("GPS未开启,放弃GPS定位");
			this.currentResult.reject(new LocResult(2, "GRS_OFF"));
		} else {//THEN ENABLED
			LocLog.info("开始GPS定位");
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, -1, listener);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected final void stopStrategy() {
		LocLog.info("取消GPS定位");
		this.currentResult = null;
		this.locationManager.removeUpdates(listener);
	}
}
