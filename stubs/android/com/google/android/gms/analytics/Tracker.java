// Stand-in for Google Analytics' Tracker (the analytics service is not available here).
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
