/*
 * Finds each of WeatherFragment's views by id under the given root, assigns them into the
 * fragment's fields, and wires two clickable headers to the fragment's detail methods. A missing
 * view, or one of the wrong type, makes construction fail with a message that names the field.
 * unbind reverses all of this once: it clears the fields, detaches the two click listeners and
 * drops its reference to the fragment. A second call to unbind throws.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.chart.DailyChart;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/**
 * Binds WeatherFragment's views and its two detail links. unbind undoes it.
 */
public class WeatherFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses the null to detect a repeated call.
     */
    private WeatherFragment target;

    /**
     * Kept only so that unbind can remove the click listeners from these two views.
     */
    private View viewNext24Hours;
    private View viewNext10Days;

    @UiThread
    public WeatherFragment_ViewBinding(final WeatherFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException with this description when the id is
        // absent; castView throws when the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.next_24_hours, "field 'textNext24hour' and method 'next24HoursDetails'");
        target.textNext24hour = Utils.castView(view, R.id.next_24_hours, "field 'textNext24hour'", TextView.class);
        viewNext24Hours = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap calls
        // next24HoursDetails once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next24HoursDetails();
            }
        });
        // Same pattern for the ten-day header, which calls next10DayDetails.
        view = Utils.findRequiredView(source, R.id.next_10_days, "field 'textNext10days' and method 'next10DayDetails'");
        target.textNext10days = Utils.castView(view, R.id.next_10_days, "field 'textNext10days'", TextView.class);
        viewNext10Days = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next10DayDetails();
            }
        });
        // The remaining views get no listeners; each id must exist and match the declared type, or
        // construction throws.
        target.dailyChart = Utils.findRequiredViewAsType(source, R.id.daily_chart, "field 'dailyChart'", DailyChart.class);
        target.textTempMinMax = Utils.findRequiredViewAsType(source, R.id.text_temp_max_min, "field 'textTempMinMax'", TextView.class);
        target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
        target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
        target.textAmPm = Utils.findRequiredViewAsType(source, R.id.text_am_pm, "field 'textAmPm'", TextView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_pressure, "field 'textPressure'", TextView.class);
        target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
        target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
        target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_daily, "field 'rvDaily'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WeatherFragment target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding no longer refers to the fragment.
        this.target = null;

        // Nulling the fields lets the old view tree be released while the fragment instance lives
        // on; the fragment must not use these fields after unbind.
        target.textNext24hour = null;
        target.textNext10days = null;
        target.dailyChart = null;
        target.textTempMinMax = null;
        target.textTempUnit = null;
        target.textDewPoint = null;
        target.rvHourly = null;
        target.iconWeather = null;
        target.textDate = null;
        target.textTemperature = null;
        target.textTime = null;
        target.textAmPm = null;
        target.textWeather = null;
        target.textPressure = null;
        target.textHumidity = null;
        target.textVisibility = null;
        target.textCloudCover = null;
        target.textWind = null;
        target.textUVIndex = null;
        target.swipeRefreshLayout = null;
        target.rvDaily = null;

        // The listeners reference the fragment, so they are removed before the binding lets go of
        // the views.
        viewNext24Hours.setOnClickListener(null);
        viewNext24Hours = null;
        viewNext10Days.setOnClickListener(null);
        viewNext10Days = null;
    }
}
