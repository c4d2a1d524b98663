/*
 * Captures one position fix with altitude, motion data and timestamps and serialises it to a JSON
 * string. wifiState and type are set separately after construction and are emitted with whatever
 * they hold at that moment, wifiState being 0 and type null if never set.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class LocationFix {
	private double longitude = 0;
	private double latitude = 0;
	private double altitude = 0;
	private float accuracy = -1;
	private float bearing = 0;
    private float speed = 0;
	private long gpsTime = 0;
	private long gainTime = 0;
	private int wifiState;
	private String type = null;

	/**
	 * Parameter order differs from field order: gpsTime comes before speed and bearing, so callers
	 * pass (longitude, latitude, altitude, accuracy, gpsTime, speed, bearing, gainTime).
	 */
	public LocationFix(double longitude, double latitude, double altitude, float accuracy, long gpsTime, float speed, float bearing, 
			long gainTime) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
		this.gpsTime = gpsTime;
		this.bearing = bearing;
		this.speed = speed;
		this.gainTime = gainTime;
	}
	
	public final long getGainTime() {
        return gainTime;
    }

    public final void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }
	
	public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        LocationUtils.putJson(jsonObject, "longitude", longitude);
        LocationUtils.putJson(jsonObject, "latitude", latitude);
        LocationUtils.putJson(jsonObject, "altitude", altitude);
        LocationUtils.putJson(jsonObject, "accuracy", accuracy);
        LocationUtils.putJson(jsonObject, "speed", speed);
        LocationUtils.putJson(jsonObject, "bearing", bearing);
        LocationUtils.putJson(jsonObject, "gpsTime", gpsTime);
        LocationUtils.putJson(jsonObject, "gainTime", gainTime);
        // recordTime repeats gainTime, since the object keeps no separate record time.
        LocationUtils.putJson(jsonObject, "recordTime", gainTime);
        LocationUtils.putJson(jsonObject, "wifiState", wifiState);
        LocationUtils.putJson(jsonObject, "type", type);
        return jsonObject.toString();
    }
	
}
