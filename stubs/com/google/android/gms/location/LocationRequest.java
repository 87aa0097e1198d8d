/*
 * Stand-in for Play services' LocationRequest with its members as the app calls them:
 * a(long) interval, c(long) fastest interval, a(int) priority.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60000;
    long fastestInterval = 10000;
    int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest a(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    public LocationRequest c(long fastestIntervalMs) {
        fastestInterval = fastestIntervalMs;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }
}
