// Stand-in for Google Maps' CameraUpdate (maps is served only on AndroidX, which this
// support-library app cannot join): where a camera move goes, a target and a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
