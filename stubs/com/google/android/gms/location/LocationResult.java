/* Stand-in for Play services' LocationResult: one fix delivered to a LocationCallback. */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /** The last (here the only) location of the result. */
    public Location getLastLocation() {
        return location;
    }
}
