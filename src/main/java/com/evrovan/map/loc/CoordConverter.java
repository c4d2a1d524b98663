package com.evrovan.map.loc;

/**
 * Converts the WGS-84 longitude and latitude that the server answers with into the coordinate
 * system a client asked for.
 */
final class CoordConverter {
	private static final double AXIS = 6378245.0;
	private static final double ECCENTRICITY = 0.00669342162296594323;
	private static final double MERCATOR_RADIUS = 6378137.0;

	/** WGS-84 to GCJ-02, the offset grid used by maps in China; points outside China are kept. */
	static double[] convertGcj02(double lng, double lat) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] {lng, lat};
		}
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ waves(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y / 30.0 * Math.PI)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ waves(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ECCENTRICITY * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180.0 / ((AXIS * (1 - ECCENTRICITY)) / (magic * sqrtMagic) * Math.PI);
		dLng = dLng * 180.0 / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lng + dLng, lat + dLat};
	}

	/** The map's own plane: spherical Mercator metres of the GCJ-02 point. */
	static double[] convertSg(double lng, double lat) {
		double[] gcj = convertGcj02(lng, lat);
		double x = MERCATOR_RADIUS * Math.toRadians(gcj[0]);
		double y = MERCATOR_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(gcj[1]) / 2));
		return new double[] {x, y};
	}

	private static double waves(double x) {
		return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
	}
}
