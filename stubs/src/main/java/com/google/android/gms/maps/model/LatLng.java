// Stand-in for Google Maps' model.LatLng (maps is served only on AndroidX, which this
// support-library app cannot join): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
