/*
 * Stand-in for the weather library's daily details loader (com.bstech.weatherlib, not served by
 * any registry): 15 days (25 when extended) from the weather server, handed as Alerts to the
 * loader listener registered under the location's id.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class DailyForecastLoader {

    public static void load(Context context, final LocationModel location, boolean extended) {
        final String url = "/daily?key=" + DataUtils.encode(location.getKey()) + "&days=" + (extended ? 25 : 15);
        DataUtils.runInBackground(() -> {
            String body = DataUtils.readUrl(url);
            List<Alert> days = new ArrayList<>();
            try {
                days = body.isEmpty() ? days : Alert.alertsFromJson(new JSONArray(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final List<Alert> result = days;
            DataUtils.runOnMain(() -> {
                WeatherListener listener = WeatherManager.getInstance().getLoaderListener(location.getId());
                if (listener != null) {
                    listener.onAlertsLoaded(result, location);
                }
            });
        });
    }
}
