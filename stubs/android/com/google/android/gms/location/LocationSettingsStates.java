// Stand-in for Google Play services' LocationSettingsStates (Play services do not run here); it holds nothing.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
