/*
 * Stand-in for the weather library's helpers (com.bstech.weatherlib, not served by any registry):
 * time zones, date formatting in a place's zone, condition icons and the cache folder.
 */
package com.bstech.weatherlib.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherApi {
    /** Drawable names of condition codes 1 clear .. 7 thunderstorm. */
    private static final String[] ICONS = {"ic_weather_clear", "ic_weather_partly_cloudy", "ic_weather_cloudy",
            "ic_weather_fog", "ic_weather_rain", "ic_weather_snow", "ic_weather_storm"};

    /** The id itself when it names a known zone, else the device's zone. */
    public static String toTimeZoneId(String timeZone) {
        if (timeZone != null && TimeZone.getTimeZone(timeZone).getID().equals(timeZone)) {
            return timeZone;
        }
        return TimeZone.getDefault().getID();
    }

    /** The same icon serves day and night. */
    public static int getWeatherIconRes(Context context, int iconCode, boolean night) {
        String name = iconCode >= 1 && iconCode <= ICONS.length ? ICONS[iconCode - 1] : "ic_weather_cloudy";
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String formatDateTime(String timeZoneId, String pattern) {
        return format(timeZoneId, new Date(), pattern);
    }

    public static String formatDate(String timeZoneId, long epochSeconds, String pattern) {
        return format(timeZoneId, new Date(epochSeconds * 1000), pattern);
    }

    private static String format(String timeZoneId, Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(toTimeZoneId(timeZoneId)));
        return format.format(date);
    }

    public static File getCacheDir(Context context) {
        return DataUtils.getDataFolder(context);
    }
}
