// Stand-in for Google Maps' UiSettings (the maps service is not available here): there are no controls to show.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * Does nothing here, whereas the library's call shows or hides the map's zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
