// Stand-in for Google Maps' BitmapDescriptor (the maps service is not available here): names the image a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
