/*
 * Fills the widget's forecast cells with coming hours. fillCells reads the stored hourly array and
 * skips hours that are already over. For each remaining hour it writes the clock time in the given
 * zone and the app's time pattern, the icon, and the temperature. It stops once CELL_LABELS.length
 * cells are set.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.utils.AppUtils;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/** Home-screen widget with the current conditions and the next five hours. */
public class WeatherWidgetHourly extends BaseWidget {

    public WeatherWidgetHourly() {
        super(R.layout.weather_widget_hourly);
    }

    @Override
    protected void fillCells(Context context, RemoteViews views, String zone) {
        long now = System.currentTimeMillis() / 1000;
        int i = 0;
        for (HourlyForecast f : HourlyForecast.hourlyFromJson(readHomeArray(context, "hourly"))) {
            if (i == CELL_LABELS.length) break;
            // The running hour stays: an hour starting at 7200 is dropped only once now reaches
            // 10800, both in seconds.
            if (f.epochTime + 3600 <= now) continue;
            setCell(context, views, i++, WeatherApi.formatDate(zone, f.epochTime, AppUtils.getTimePattern()),
                    f.iconCode, formatTemp(context, f.temperature));
        }
    }
}
