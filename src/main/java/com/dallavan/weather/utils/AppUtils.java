/*
 * Static helpers shared by screens, widgets and services, with no state of their own beyond the
 * settings and files they read. Place data moves through two JSON shapes. locationToJson and
 * parseLocation form one round trip with matching keys, while getSavedLocations reads the list
 * file with its own key names. Several methods are plain aliases that delegate to another method
 * with the same result. Network, geocoder and file failures come back as false, null or an empty
 * list rather than as exceptions.
 */
package com.dallavan.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;
import com.dallavan.exit.AppExitHelper;
import com.dallavan.exit.ExitListener;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static final String CUSTOM_WALLPAPER_FILE = "custom_wallpaper.png";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean contains(int[] values, int value) {
        // Linear scan; an empty array yields false.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The daily chart's size in px: two screens wide, so each day gets room to read, and 140dp high.
     */
    public static int[] getChartSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, metrics);
        // Example: a 1080 px wide screen at density 3 gives {2160, 420}.
        return new int[]{metrics.widthPixels * 2, height};
    }

    /**
     * The 12-hour pattern puts a space before the marker, as WeatherFragment.updateDateTime splits it.
     */
    public static String getTimePattern() {
        // An unset is_24h_format key means the 12-hour pattern.
        return PreferenceHelper.getInstance().getBoolean("is_24h_format", false) ? "HH:mm" : "h:mm a";
    }

    public static String locationToJson(LocationModel location) throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, putting a null value removes the key, so a null field is simply absent, and
        // parseLocation's optString with a null fallback reads it back as null.
        json.put("key", location.getKey());
        json.put("name", location.name);
        json.put("address", location.address);
        json.put("tag", location.getTag());
        json.put("position", location.getPosition());
        // JSONObject.put throws for NaN or infinite doubles, which is why the method declares
        // JSONException.
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("time_zone_id", location.timeZoneId);
        return json.toString();
    }

    public static LocationModel parseLocation(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing position reads as 0; missing coordinates read as NaN through optDouble.
        LocationModel location = new LocationModel(object.optString("key", null),
                object.optString("name", null), object.optString("tag", null), object.optInt("position"));
        location.address = object.optString("address", null);
        location.setLatitude(object.optDouble("latitude"));
        location.setLongitude(object.optDouble("longitude"));
        location.timeZoneId = object.optString("time_zone_id", null);
        return location;
    }

    public static LocationModel parseLocationModel(String json) throws JSONException {
        return parseLocation(json);
    }

    /**
     * The saved places from location_list.json, as ManagerLocationFragment.saveLocations writes it.
     * Page 0 is home, so the saved places take the pages from 1.
     */
    public static List<LocationModel> getSavedLocations(Context context) {
        List<LocationModel> locations = new ArrayList<>();
        // When readFile gives null, the result is an empty list.
        String text = DataUtils.readFile(new File(context.getFilesDir(), "location_list.json"));
        if (text == null) {
            return locations;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String address = object.optString("location_address", null);
                // The address serves as both name and address; the key names differ from those of
                // locationToJson, so the two formats are not interchangeable.
                LocationModel location = new LocationModel(object.optString("location_key", null), address,
                        object.optString("location_listener_key", null), i + 1);
                location.address = address;
                locations.add(location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    public static List<LocationModel> loadLocations(Context context) {
        return getSavedLocations(context);
    }

    /**
     * The town of a position by Android's Geocoder, or null when it knows none.
     */
    public static String getCityName(Context context, double latitude, double longitude) {
        try {
            // Asks for one result only; IOException comes when the geocoder service or the network
            // is unavailable, and IllegalArgumentException comes for out-of-range coordinates.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Falls back to the admin area when there is no locality; both may be null, and
                // that null is returned as is.
                return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLocationName(Context context, double latitude, double longitude) {
        return getCityName(context, latitude, longitude);
    }

    public static Bitmap loadCustomWallpaper(Context context) {
        File file = new File(context.getFilesDir(), CUSTOM_WALLPAPER_FILE);
        // Null when no wallpaper was saved; decodeFile also gives null for a file it cannot
        // decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void showExitDialog(Activity activity, final ExitListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialog)
                .setTitle(R.string.app_exit_title)
                .setMessage(R.string.app_exit_message)
                .setPositiveButton(R.string.app_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE here; the cancel button only
                        // dismisses the dialog.
                        listener.onExit(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Handed over after show(), so AppExitHelper receives a dialog that is already on screen.
        AppExitHelper.setExitDialog(dialog);
    }
}
