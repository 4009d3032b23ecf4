// Stand-in for Google Maps' OnMapReadyCallback (the maps service is not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
