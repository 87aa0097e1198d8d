/*
 * Wraps one private preferences file behind a static instance; every getter returns the given
 * default when its key is unset.
 */
package com.dallavan.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state in one SharedPreferences file. MyApplication initialises it before
 * any screen or service reads it.
 */
public class PreferenceHelper {
    /**
     * Null until init runs, so callers that reach getInstance before that get null and fail on
     * their first read or write.
     */
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("weather_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the singleton from holding an activity; calling init again
        // replaces the instance.
        instance = new PreferenceHelper(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, but reads see the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
