/*
 * Stand-in for the weather library's hourly details loader (com.bstech.weatherlib, not served by
 * any registry): the next hours, one day's hours, or today's hours already passed, from the
 * weather server, handed to the loader listener registered under the location's id.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastLoader {

    /** 24 hours from the current hour, 72 when extended. */
    public static void loadNextHours(Context context, LocationModel location, boolean extended) {
        load(location, "/hourly?key=" + DataUtils.encode(location.getKey()) + "&hours=" + (extended ? 72 : 24), false);
    }

    /** The hours of the local day holding epochSeconds that have not passed yet. */
    public static void loadDay(Context context, LocationModel location, long epochSeconds, int dayNumber, String timeZoneId) {
        load(location, "/hourly/day?key=" + DataUtils.encode(location.getKey()) + "&epoch=" + epochSeconds
                + "&tz=" + DataUtils.encode(timeZoneId), false);
    }

    /** Today's hours from local midnight through the current hour. */
    public static void loadEarlierHours(Context context, LocationModel location) {
        load(location, "/hourly/earlier?key=" + DataUtils.encode(location.getKey()), true);
    }

    private static void load(final LocationModel location, final String url, final boolean earlier) {
        DataUtils.runInBackground(() -> {
            String body = DataUtils.readUrl(url);
            List<Forecast> hours = new ArrayList<>();
            try {
                hours = body.isEmpty() ? hours : Forecast.forecastsFromJson(new JSONArray(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final List<Forecast> result = hours;
            DataUtils.runOnMain(() -> {
                WeatherListener listener = WeatherManager.getInstance().getLoaderListener(location.getId());
                if (listener == null) {
                    return;
                }
                if (earlier) {
                    listener.onEarlierForecastsLoaded(result, location);
                } else {
                    listener.onForecastsLoaded(result, location);
                }
            });
        });
    }
}
