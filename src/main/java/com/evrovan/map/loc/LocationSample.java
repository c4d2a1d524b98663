/*
 * Stores a position in integer micro-degrees, truncating toward zero, e.g. latitude 39.5000012
 * becomes 39500001.
 */
package com.evrovan.map.loc;

final class LocationSample {
	public int latitudeE6;
	public int longitudeE6;
	public int accuracy;
	public long time;

	public LocationSample(double lat, double lon, int accuracy, long time) {
		this.latitudeE6 = (int) (lat * 1E6);
		this.longitudeE6 = (int) (lon * 1E6);
		this.accuracy = accuracy;
		this.time = time;
	}
}
