/*
 * Holds one location fix or one failure. Failures carry a nonzero code and text; fixes carry a
 * type byte, coordinates converted from a raw pair, and optional address fields.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

public class LocResult {
    private double longitude;
    private double latitude;
    /**
     * Creation stamp from LocationUtils.elapsedTime, kept beside createdAt from
     * LocationUtils.currentTime; both are copied unchanged by copy.
     */
    private final long createdElapsed;
    double altitude;
    float speed;
    float bearing;
    float accuracy;
    byte satellites;
    String province;
    String city;
    String district;
    String address;
    int cityCode;
    JSONObject extras;
    byte locType;
    int wifiState;
    private final int code;
    private final String message;
    private final byte type;
    private final long createdAt;
    /**
     * Raw pair as given to setCoordinates, before conversion into longitude and latitude.
     */
    private double rawLatitude;
    private double rawLongitude;
    private CoordType coordType;
    
    @Override
    protected Object clone() {
        return this.copy();
    }
    
    /**
     * Builds a result of the given type with code 0, so hasError is false.
     */
    LocResult(final byte t) {
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.code = 0;
        this.message = null;
        this.type = t;
        this.createdAt = LocationUtils.currentTime();
        this.createdElapsed = LocationUtils.elapsedTime();
    }
    
    /**
     * Builds a failure result with type 0. A nonzero statusCode makes hasError true; TwinRunner
     * uses code 2 with "ALL_FAIL".
     */
    LocResult(final int statusCode, final String statusText) {
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.code = statusCode;
        this.message = statusText;
        this.type = 0;
        this.createdAt = LocationUtils.currentTime();
        this.createdElapsed = LocationUtils.elapsedTime();
    }
    
    /**
     * Copies every field. extras is assigned, not duplicated, so the copy and the source share the
     * same JSONObject.
     */
    private LocResult(LocResult r) {
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.code = r.code;
        this.message = r.message;
        this.type = r.type;
        this.createdAt = r.createdAt;
        this.createdElapsed = r.createdElapsed;
        this.rawLatitude = r.rawLatitude;
        this.rawLongitude = r.rawLongitude;
        this.coordType = r.coordType;
        this.longitude = r.longitude;
        this.latitude = r.latitude;
        this.altitude = r.altitude;
        this.speed = r.speed;
        this.bearing = r.bearing;
        this.accuracy = r.accuracy;
        this.satellites = r.satellites;
        this.province = r.province;
        this.city = r.city;
        this.district = r.district;
        this.address = r.address;
        this.cityCode = r.cityCode;
        this.extras = r.extras;
    }
    
    int getCode() {
        return this.code;
    }
    
    String getMessage() {
        return this.message;
    }
    
    /**
     * Zero means success; any other code, such as 2 from TwinRunner, counts as an error.
     */
    boolean hasError() {
        return this.code != 0;
    }
    
    public byte getType() {
        return this.type;
    }
    
    public double getLatitude() {
        return this.latitude;
    }
    
    public double getLongitude() {
        return this.longitude;
    }
    
    public String getProvince() {
        return this.province;
    }
    
    public String getCity() {
        return this.city;
    }
    
    public String getDistrict() {
        return this.district;
    }
    
    public String getAddress() {
        return this.address;
    }
    
    /**
     * The raw pair and type are always stored. If the SG converter returns null or an array whose
     * length is not 2, or if a converter throws, longitude and latitude keep their earlier values
     * (0.0 for a new result). Any other type, including null, copies the pair unchanged.
     */
    void setCoordinates(final double lng, final double lat, final CoordType type) {
        this.rawLongitude = lng;
        this.rawLatitude = lat;
        this.coordType = type;
        try {
            if (type == CoordType.GCJ02) {
                final double[] d = CoordConverter.convertGcj02(lng, lat);
                this.longitude = d[0];
                this.latitude = d[1];
            }
            else if (type == CoordType.SG) {
                final double[] e = CoordConverter.convertSg(lng, lat);
                if (e != null && e.length == 2) {
                    this.longitude = e[0];
                    this.latitude = e[1];
                }
            }
            else {
                this.longitude = lng;
                this.latitude = lat;
            }
        }
        catch (Exception ex) {}
    }
    
    protected LocResult copy() {
        return new LocResult(this);
    }
    
    @Override
    public String toString() {
        // Example: createdAt 1000, longitude 116.3 and latitude 39.9 give "[SGLocation@1000,
        // 116.3, 39.9]".
        return "[SGLocation@" + this.createdAt + ", " + this.longitude + ", " + this.latitude + "]";
    }
}
