/*
 * Stand-in for Play services' FusedLocationProviderClient, backed by Android's LocationManager on
 * the gps and network providers.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static List<String> enabledProviders(LocationManager manager) {
        List<String> enabled = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    private boolean hasPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The newest last known fix of the enabled providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        Task<Location> task = new Task<>();
        if (!hasPermission()) {
            task.complete(null, new SecurityException("no location permission"));
            return task;
        }
        Location newest = null;
        for (String provider : enabledProviders(locationManager)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        task.complete(newest, null);
        return task;
    }

    /** Sends each fix of the enabled providers to the callback on the looper (main if null). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        Task<Void> task = new Task<>();
        if (!hasPermission()) {
            task.complete(null, new SecurityException("no location permission"));
            return task;
        }
        removeListeners(callback);
        List<LocationListener> added = new ArrayList<>();
        // Providers are picked once, at request time, and each sends its own fixes, unlike Play
        // services, which merges them into one stream.
        for (String provider : enabledProviders(locationManager)) {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Only the interval is passed on, and priority and fastest interval are ignored. A
            // null looper means the main looper here, whereas Play services calls back on the
            // calling thread's looper.
            locationManager.requestLocationUpdates(provider, request.interval, 0, listener,
                    looper != null ? looper : Looper.getMainLooper());
            added.add(listener);
        }
        listeners.put(callback, added);
        task.complete(null, null);
        return task;
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListeners(callback);
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }

    private void removeListeners(LocationCallback callback) {
        List<LocationListener> old = listeners.remove(callback);
        if (old != null) {
            for (LocationListener listener : old) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
