/*
 * Drives the host side of these Robolectric tests. It starts the weather server on a data file and
 * points the weather library at it through a system property, grants location, makes the geocoder
 * name every position with one town, and feeds GPS fixes. The service is created once and
 * registered as the bindService target before the activity is set up. pump() is the loop the tests
 * wait in: each pass delivers queued started-service intents, idles the main looper and checks a
 * condition. The text and row helpers read what the screen shows and skip invisible views.
 */
package com.dallavan.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bstech.weatherlib.utils.DataUtils;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/**
 * Does the host's part under Robolectric, as Android and the device would: the weather server
 * stand-in on a data file, location permission, a position and what the geocoder says of it, the
 * service started and bound, started-service intents handed to it, the loopers idled.
 */
public class Host {
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    public static final String SAMPLE_DATA = "stubs/weatherserver/sample-data.json";

    public final Application app = RuntimeEnvironment.getApplication();
    public WeatherServer server;

    public Host() {
        // The town is static, so a new Host clears whatever an earlier one left, and until
        // device() runs the geocoder finds no address.
        DeviceGeocoder.town = null;
    }

    public ServiceController<WeatherService> service;
    /**
     * Start ids handed to startCommand, counting 1, 2, 3 across every intent this host delivers.
     */
    private int startId;

    public Host startServer(String dataFile) throws Exception {
        server = WeatherServer.start(new File(dataFile), 0);
        // The URL is built from the port the running server reports, so the library's requests
        // reach this server; call this before launch.
        System.setProperty(DataUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return this;
    }

    public void stop() {
        // Does nothing when startServer was never called or threw.
        if (server != null) {
            server.stop();
        }
    }

    /** Location permission granted, GPS on, and the device's geocoder naming a position's town. */
    public Host device(String town) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceGeocoder.town = town;
        return this;
    }

    /** The device's geocoder: it names every position with the town the host gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself, so the host can only
         * reach them through this field.
         */
        static String town;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // With no town the result is an empty list, so the position gets no locality.
            if (town == null) {
                return Collections.emptyList();
            }
            // Only the locality is set; the coordinates and maxResults are ignored.
            Address address = new Address(Locale.US);
            address.setLocality(town);
            return Collections.singletonList(address);
        }
    }

    public LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Creates the service as binding would, so the activity's bindService reaches it. */
    public WeatherService createService() {
        if (service == null) {
            service = Robolectric.buildService(WeatherService.class).create();
            // The binder from onBind(null) is registered for the service's component, so
            // bindService connects to this same instance; later calls reuse it.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, WeatherService.class), service.get().onBind(null));
        }
        return service.get();
    }

    public ActivityController<MainActivity> launch() {
        // Order matters: setup() runs the activity's lifecycle, and its binding finds the service
        // only once the binder is registered.
        createService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A condition that never holds runs the loop for the full 200 ms, which lets the first
        // loads settle.
        pump(() -> false, 200);
        return controller;
    }

    /** Hands started-service intents to the service and idles the main looper until done or timeout. */
    public boolean pump(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The do-while makes at least one pass, so pump(() -> true, 0) serves and idles exactly
        // once and returns true without sleeping.
        do {
            serve();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads time to post results for the next pass; each pass costs
                // at least 30 ms.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Hands started-service intents to the service alone; what its threads post waits for the next pump. */
    public void serve() {
        Intent intent;
        // Drains the whole queue, so intents for any other component are dropped, not kept.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && WeatherService.class.getName().equals(intent.getComponent().getClassName())) {
                createService();
                // Flags 0 and a fresh start id; the service is created here if nothing has bound
                // it yet.
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** The user pays for remove-ads in the store stand-in; true once the running app has made them premium. */
    public boolean buyRemoveAds() {
        BillingClient.recordPurchaseForTest("com.top.weather.remove_ads");
        // Waits up to 2 s for the app to flag premium, and returns false if it never does.
        return pump(() -> MyApplication.isPremium, 2000);
    }

    /** The home weather file the weather library caches. */
    public File homeCache() {
        return new File(DataUtils.getDataFolder(app), "home_current.json");
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        // Null for a missing id or a view that shows no text; callers that concatenate then get
        // the word null.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The texts of a list's rows, each row's TextViews joined by " | ". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // One string per direct child, so an empty list gives an empty result.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> parts = new ArrayList<>();
            collect(list.getChildAt(i), parts);
            rows.add(String.join(" | ", parts));
        }
        return rows;
    }

    private static void collect(View view, List<String> parts) {
        // A hidden view hides its whole subtree, whether it is INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            parts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), parts);
            }
        }
    }
}
