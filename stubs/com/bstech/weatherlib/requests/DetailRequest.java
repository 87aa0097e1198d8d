/*
 * Stand-in for the weather library's hourly forecast request (com.bstech.weatherlib, not served
 * by any registry): the next 24 hours for a page's hourly strip, cached like the current
 * conditions.
 */
package com.bstech.weatherlib.requests;

import android.content.Context;

import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class DetailRequest {

    public static void load(final Context context, final LocationModel model, String apiKey) {
        final String url = "/hourly?key=" + DataUtils.encode(model.getKey()) + "&hours=24&apikey=" + DataUtils.encode(apiKey);
        DataUtils.runInBackground(() -> {
            String text = WeatherRequest.fetch(context, model, url, "_hourly.json");
            List<HourlyForecast> hours = new ArrayList<>();
            try {
                hours = text == null ? hours : HourlyForecast.hourlyFromJson(new JSONArray(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final List<HourlyForecast> result = hours;
            WeatherRequest.deliver(model, l -> l.onHourlyForecastLoaded(result, model));
        });
    }
}
