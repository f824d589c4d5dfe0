/*
 * Haversine distance in kilometres between two points given in degrees, using an Earth radius of
 * 6371 km.
 */
package com.midetia.common;

public class Constant {

	/**
	 * Great-circle distance between two points, in kilometres.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: two points one degree of latitude apart give 6371 × π / 180 ≈ 111.2 km.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
