/*
 * Fills the widget's forecast cells with coming days. fillCells reads the stored daily array and
 * skips days that are already over. For each remaining day it writes the short weekday in the
 * given zone, the icon, and the max above the min temperature. It stops once CELL_LABELS.length
 * cells are set.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherApi;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/** Home-screen widget with the current conditions and the next five days. */
public class WeatherWidgetDaily extends BaseWidget {

    public WeatherWidgetDaily() {
        super(R.layout.weather_widget_daily);
    }

    @Override
    protected void fillCells(Context context, RemoteViews views, String zone) {
        long now = System.currentTimeMillis() / 1000;
        int i = 0;
        for (DailyForecast d : DailyForecast.dailyFromJson(readHomeArray(context, "daily"))) {
            if (i == CELL_LABELS.length) break;
            // Today stays: a day starting at 1000 is dropped only once now reaches 87400, since
            // both are in seconds.
            if (d.epochTime + 86400 <= now) continue;
            setCell(context, views, i++, WeatherApi.formatDate(zone, d.epochTime, "EEE"), d.iconCode,
                    formatTemp(context, d.maxTemp) + "\n" + formatTemp(context, d.minTemp));
        }
    }
}
