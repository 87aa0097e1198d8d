/*
 * Stand-in for Play services' SettingsClient, backed by Android's LocationManager. The check passes
 * when the gps or network provider is on; when they exist but are off it fails with a resolvable
 * error that opens the location settings; with neither provider on the device it fails for good.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Task<LocationSettingsResponse> task = new Task<>();
        // The request is ignored, whereas Play services judges each request's priority and
        // resolves through a system dialog.
        List<String> providers = locationManager.getAllProviders();
        if (FusedLocationProviderClient.enabledProviders(locationManager).size() > 0) {
            task.complete(new LocationSettingsResponse(), null);
        } else if (providers.contains(LocationManager.GPS_PROVIDER)
                || providers.contains(LocationManager.NETWORK_PROVIDER)) {
            task.complete(null, new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        } else {
            task.complete(null, new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
        }
        return task;
    }
}
