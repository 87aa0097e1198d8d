/*
 * Binds hour entries to compact cells showing time, icon, temperature and precipitation. It also
 * holds the static temperature formatter that the two detail adapters share. The zone id is set
 * after construction and used by every later bind.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitConverter;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.List;

/**
 * The page's horizontal strip of hours: time, icon, temperature and precipitation. Units are read
 * at bind time, so notifyDataSetChanged shows new units.
 */
public class HourlyShortAdapter extends RecyclerView.Adapter<HourlyShortAdapter.Holder> {
    private final Context context;
    private final List<HourlyForecast> items;
    /**
     * Null until setTimeZoneId is called, so set it before the list binds.
     */
    private String timeZoneId;

    public HourlyShortAdapter(Context context, List<HourlyForecast> items) {
        this.context = context;
        this.items = items;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /** A temperature in the chosen unit with a degree sign; "--" when missing. */
    static String temperature(double celsius) {
        // MISSING marks a missing reading and is checked after conversion; for example 21 with
        // Celsius chosen gives "21°", and a missing reading gives "--°".
        int value = UnitConverter.toPreferredTemperature(celsius);
        return (value == UnitConverter.MISSING ? "--" : String.valueOf(value)) + "°";
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_short, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HourlyForecast hour = items.get(position);
        // Uses the app-wide time pattern, so a pattern change shows on rebind.
        holder.time.setText(WeatherApi.formatDate(timeZoneId, hour.epochTime, AppUtils.getTimePattern()));
        holder.icon.setImageResource(WeatherApi.getWeatherIconRes(context, hour.iconCode, false));
        holder.temp.setText(temperature(hour.temperature));
        // Formatted by UnitConverter at bind time, in the unit chosen at that moment.
        holder.precip.setText(UnitConverter.formatPrecipitation(hour.precipitation));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final ImageView icon;
        final TextView temp;
        final TextView precip;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.text_item_time);
            icon = view.findViewById(R.id.image_item_icon);
            temp = view.findViewById(R.id.text_item_temp);
            precip = view.findViewById(R.id.text_item_precip);
        }
    }
}
