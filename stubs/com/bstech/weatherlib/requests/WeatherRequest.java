/*
 * Stand-in for the weather library's current conditions request (com.bstech.weatherlib, not
 * served by any registry): loads them from the weather server, caches them, and hands them to the
 * request listener registered under the location's key.
 */
package com.bstech.weatherlib.requests;

import android.content.Context;

import com.bstech.weatherlib.core.WeatherListener;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class WeatherRequest {

    public static void load(final Context context, final LocationModel model) {
        DataUtils.runInBackground(() -> {
            String text = fetch(context, model, "/current?key=" + DataUtils.encode(model.getKey()), "_current.json");
            CurrentWeather weather = null;
            try {
                weather = text == null ? null : CurrentWeather.fromJson(new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final CurrentWeather result = weather;
            deliver(model, l -> l.onCurrentWeatherLoaded(result, model));
        });
    }

    /**
     * Reads url from the server and caches the answer as key + suffix (and home + suffix for the
     * home location). Without an answer, returns the cached text, or null.
     */
    static String fetch(Context context, LocationModel model, String url, String suffix) {
        File folder = DataUtils.getDataFolder(context);
        String body = DataUtils.readUrl(url);
        if (body.isEmpty()) {
            return DataUtils.readFile(new File(folder, model.getKey() + suffix));
        }
        DataUtils.writeFile(new File(folder, model.getKey() + suffix), body);
        if (model.getPosition() == 0) {
            DataUtils.writeFile(new File(folder, "home" + suffix), body);
        }
        return body;
    }

    interface Delivery {
        void to(WeatherListener listener);
    }

    /** Runs on the main thread for the listener registered under the key at that time. */
    static void deliver(final LocationModel model, final Delivery delivery) {
        DataUtils.runOnMain(() -> {
            WeatherListener listener = WeatherManager.getInstance().getListener(model.getKey());
            if (listener != null) {
                delivery.to(listener);
            }
        });
    }
}
