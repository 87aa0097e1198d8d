/*
 * Stand-in for the weather library's daily forecast request (com.bstech.weatherlib, not served by
 * any registry): the next 10 days for a page's daily strip, cached like the current conditions.
 */
package com.bstech.weatherlib.requests;

import android.content.Context;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class ForecastRequest {

    public static void load(final Context context, final LocationModel model, String apiKey) {
        final String url = "/daily?key=" + DataUtils.encode(model.getKey()) + "&days=10&apikey=" + DataUtils.encode(apiKey);
        DataUtils.runInBackground(() -> {
            String text = WeatherRequest.fetch(context, model, url, "_daily.json");
            List<DailyForecast> days = new ArrayList<>();
            try {
                days = text == null ? days : DailyForecast.dailyFromJson(new JSONArray(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final List<DailyForecast> result = days;
            WeatherRequest.deliver(model, l -> l.onDailyForecastLoaded(result, model));
        });
    }
}
