/*
 * Runs once per process before any activity. It initialises the preferences singleton, then loads
 * the saved premium flag into a static field that other code reads.
 */
package com.dallavan.weather;

import android.app.Application;

import com.dallavan.weather.utils.PreferenceHelper;

/**
 * Sets up the preferences before any screen or service reads them, and holds the app-wide state
 * the screens read: the weather API key and whether remove-ads was bought.
 */
public class MyApplication extends Application {
    public static String apiKey = "weather-app";
    /**
     * Set by a remove-ads purchase: no ads, and the longer forecasts.
     */
    public static boolean isPremium = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the getInstance call on the next line.
        PreferenceHelper.init(this);
        // Defaults to false when the key has never been written.
        isPremium = PreferenceHelper.getInstance().getBoolean("is_premium", false);
    }
}
