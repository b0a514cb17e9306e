package com.alrorex.android.utils;

/**
 * Great-circle distance between two coordinates.
 */
public class DistanceCalculator {

    private static final double EARTH_RADIUS_IN_METERS = 6371008.8;

    /**
     * @return the distance in metres between two points given in degrees (haversine formula)
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_IN_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
