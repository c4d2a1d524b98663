package com.evrovan.map.loc;

/**
 * 坐标系类型
 * 
 * 对于不同的坐标系类型下，最终获取的经纬度都是坐标系类型下的经纬度。
 */
enum CoordType {
	/**
	 * 地图自有坐标系
	 */
	SG,
	/**
	 * 经纬度坐标系(WGS84)
	 */
	LL,
	/**
	 * GCJ-02坐标系
	 */
	GCJ02,
}
