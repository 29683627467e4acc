// Stand-in for Google Maps' model.CameraPosition (maps is served only on AndroidX, which this
// support-library app cannot join): where the camera points and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
