/*
 * Stand-in for Play services' LocationSettingsRequest. The stand-in's settings check looks at the
 * providers every request uses here (gps and network), so the request holds nothing more.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    LocationSettingsRequest() {
    }

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** Builds the request. */
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
