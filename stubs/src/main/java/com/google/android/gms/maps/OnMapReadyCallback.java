// Stand-in for Google Maps' OnMapReadyCallback (maps is served only on AndroidX, which this
// support-library app cannot join).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
