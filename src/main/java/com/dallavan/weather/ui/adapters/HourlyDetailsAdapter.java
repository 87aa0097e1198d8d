/*
 * Binds hour entries to item_details rows and owns the Holder that DailyDetailsAdapter reuses.
 * Each adapter turns its own item type into strings and numbers and passes them to Holder.bind.
 * bind fills the eight views and applies the unit formatting. Times are formatted with the zone id
 * given at construction.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitConverter;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.List;

/**
 * The hourly details list: time and date in the place's zone, icon, description, temperature,
 * humidity, wind and precipitation.
 */
public class HourlyDetailsAdapter extends RecyclerView.Adapter<HourlyDetailsAdapter.Holder> {
    private final Context context;
    private final List<Forecast> items;
    /**
     * Passed to every date format, so the rows show the place's clock.
     */
    private final String timeZoneId;

    public HourlyDetailsAdapter(Context context, List<Forecast> items, String timeZoneId) {
        this.context = context;
        this.items = items;
        this.timeZoneId = timeZoneId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Forecast hour = items.get(position);
        // The title uses AppUtils.getTimePattern and the subtitle the short weekday and date. The
        // temperature goes through the shared formatter, so a missing value shows as "--°".
        holder.bind(context, WeatherApi.formatDate(timeZoneId, hour.epochTime, AppUtils.getTimePattern()),
                WeatherApi.formatDate(timeZoneId, hour.epochTime, "EEE, MMM dd"), hour.iconCode, hour.description,
                HourlyShortAdapter.temperature(hour.temperature), hour.humidity, hour.windSpeed, hour.windDirection,
                hour.precipitation);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row of item_details, shared with DailyDetailsAdapter. */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView icon;
        final TextView desc;
        final TextView temp;
        final TextView humidity;
        final TextView wind;
        final TextView precip;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.text_item_title);
            subtitle = view.findViewById(R.id.text_item_subtitle);
            icon = view.findViewById(R.id.image_item_icon);
            desc = view.findViewById(R.id.text_item_desc);
            temp = view.findViewById(R.id.text_item_temp);
            humidity = view.findViewById(R.id.text_item_humidity);
            wind = view.findViewById(R.id.text_item_wind);
            precip = view.findViewById(R.id.text_item_precip);
        }

        /**
         * Takes plain values rather than a model, so both the hourly and the daily adapter can
         * fill the same row. Wind and precipitation arrive raw and are formatted here by
         * UnitConverter.
         */
        void bind(Context context, String titleText, String subtitleText, int iconCode, String description,
                  String temperature, int humidityPercent, double windKph, String windDirection, double precipMm) {
            title.setText(titleText);
            subtitle.setText(subtitleText);
            icon.setImageResource(WeatherApi.getWeatherIconRes(context, iconCode, false));
            desc.setText(description);
            temp.setText(temperature);
            // The humidity string resource takes the percent as its format argument.
            humidity.setText(context.getString(R.string.views_humidity, humidityPercent));
            // A null direction is passed as an empty string, and the whole formatted text is
            // trimmed of surrounding whitespace.
            wind.setText(context.getString(R.string.views_wind, UnitConverter.formatWindSpeed(windKph),
                    windDirection == null ? "" : windDirection).trim());
            precip.setText(context.getString(R.string.views_precipitation, UnitConverter.formatPrecipitation(precipMm)));
        }
    }
}
