// Stand-in for Google Play services' LocationSettingsStatusCodes (Play services do not run here), with the real codes.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8173;

    private LocationSettingsStatusCodes() {
    }
}
