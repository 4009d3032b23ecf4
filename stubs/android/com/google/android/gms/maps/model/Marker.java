// Stand-in for Google Maps' Marker (the maps service is not available here): a marker on a map that draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Not in the real library (only MarkerOptions has it): the image the marker shows. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
