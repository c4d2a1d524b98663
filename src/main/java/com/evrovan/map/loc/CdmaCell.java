/*
 * Immutable CDMA cell reading stamped with its capture time; the three ids are clamped so nothing
 * below -1 is kept (systemId -9 becomes -1), while longitude and latitude are stored as given.
 */
package com.evrovan.map.loc;

final class CdmaCell {
	public final int networkId;
    public final int systemId;
    public final int baseStationId;
    public final int longitude;
    public final int latitude;
    public final long gainTime;
    
	public CdmaCell(int networkId, int systemId, int baseStationId, int longitude, int latitude, long gainTime) {
		this.networkId = Math.max(networkId, -1);
		this.systemId = Math.max(systemId, -1);
		this.baseStationId = Math.max(baseStationId, -1);
		this.longitude = longitude;
		this.latitude = latitude;
		this.gainTime = gainTime;
	}
	
}
