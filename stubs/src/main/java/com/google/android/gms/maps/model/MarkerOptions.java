// Stand-in for Google Maps' model.MarkerOptions (maps is served only on AndroidX, which this
// support-library app cannot join): a marker's title, position and anchor, the anchor at the
// bottom centre unless set.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String mTitle;
    private LatLng mPosition;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;

    public String getTitle() {
        return mTitle;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }
}
