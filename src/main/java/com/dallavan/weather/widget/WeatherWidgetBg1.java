/*
 * Passes the weather_widget_bg_1 layout to the BaseWidget constructor and adds no behavior of its
 * own.
 */
package com.dallavan.weather.widget;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/** Home-screen widget with the current conditions (layout weather_widget_bg_1). */
public class WeatherWidgetBg1 extends BaseWidget {

    public WeatherWidgetBg1() {
        super(R.layout.weather_widget_bg_1);
    }
}
