package com.garmevan.express.util;

public class BaiduMapUtil {
	private static final double EARTH_RADIUS = 6371000; // 地球半径(米)

	/**
	 * The great-circle distance in metres between two points given in degrees.
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		// Each point is given longitude first, then latitude.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// Haversine; min(1, ...) stops rounding from pushing asin's argument past 1 for
		// near-antipodal points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
