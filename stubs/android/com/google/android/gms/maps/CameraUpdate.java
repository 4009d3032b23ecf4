// Stand-in for Google Maps' CameraUpdate (the maps service is not available here): a camera move that moves nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
