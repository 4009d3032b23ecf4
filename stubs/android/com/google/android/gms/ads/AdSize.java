// Stand-in for Google Mobile Ads' AdSize (the ad service is not available here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, whereas the library's SMART_BANNER matches the screen width.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
