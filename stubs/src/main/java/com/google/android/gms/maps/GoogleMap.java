// Stand-in for Google Maps' GoogleMap (maps is served only on AndroidX, which this
// support-library app cannot join). It stands for the rendered map: it keeps its type, camera and
// markers, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private LatLng mCameraTarget;
    private float mCameraZoom;

    GoogleMap() {
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mCameraZoom = update.mZoom;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mCameraTarget, mCameraZoom);
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    /** Not in the Maps API: the markers added so far, for tests to read what the map shows. */
    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}
