/*
 * Feeds a list of day entries into rows that reuse HourlyDetailsAdapter.Holder and its
 * item_details layout, so daily and hourly details look alike. Dates are formatted with the zone
 * id given at construction.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.utils.WeatherApi;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.List;

/**
 * The daily details list: day and date in the place's zone, icon, description, max / min,
 * humidity, wind and precipitation.
 */
public class DailyDetailsAdapter extends RecyclerView.Adapter<HourlyDetailsAdapter.Holder> {
    private final Context context;
    private final List<Alert> items;
    private final String timeZoneId;

    public DailyDetailsAdapter(Context context, List<Alert> items, String timeZoneId) {
        this.context = context;
        this.items = items;
        this.timeZoneId = timeZoneId;
    }

    @Override
    public HourlyDetailsAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the hourly details list.
        return new HourlyDetailsAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details, parent, false));
    }

    @Override
    public void onBindViewHolder(HourlyDetailsAdapter.Holder holder, int position) {
        Alert day = items.get(position);
        // The title is the full weekday and the subtitle the month and day. The temperature reads
        // "max / min"; for example 25 and 14 with Celsius chosen give "25° / 14°".
        holder.bind(context, WeatherApi.formatDate(timeZoneId, day.epochTime, "EEEE"),
                WeatherApi.formatDate(timeZoneId, day.epochTime, "MMM dd"), day.iconCode, day.description,
                HourlyShortAdapter.temperature(day.maxTemp) + " / " + HourlyShortAdapter.temperature(day.minTemp),
                day.humidity, day.windSpeed, day.windDirection, day.precipitation);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
