package com.drarera.net.mxl.utils;

/**
 * Distances between two coordinates and travel times over them. Units are "km" or "miles"
 * (Constant.getDistanceUnit); anything but "miles" counts as kilometres.
 */
public class Calculate {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double KM_PER_MILE = 1.609344;

    /**
     * Great-circle distance, rounded to one decimal.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = "miles".equals(unit) ? km / KM_PER_MILE : km;
        return Math.round(dist * 10) / 10.0;
    }

    /**
     * Time to cover the distance at 5 km/h on foot ("walk"), 15 km/h by bike ("bike") or 50 km/h
     * by car (any other mode), e.g. "12 min" or "1 h 5 min".
     */
    public static String distanceDuration(double distance, String mode, String unit) {
        double km = "miles".equals(unit) ? distance * KM_PER_MILE : distance;
        double speed = "walk".equals(mode) ? 5 : "bike".equals(mode) ? 15 : 50;
        long minutes = Math.round(km / speed * 60);
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }
}
