// Stand-in for Google Maps' model.LatLng (maps is served only on AndroidX, which this
// support-library app cannot join): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
