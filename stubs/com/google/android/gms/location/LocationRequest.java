/*
 * Stand-in for Play services' LocationRequest with the members the app calls: interval, fastest
 * interval, priority.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Defaults differ from Play services: one hour, balanced power accuracy.
     */
    long interval = 60000;
    long fastestInterval = 10000;
    int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestIntervalMs) {
        fastestInterval = fastestIntervalMs;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
