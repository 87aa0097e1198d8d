/*
 * Passes the weather_widget4x1 layout to the BaseWidget constructor and adds no behavior of its
 * own.
 */
package com.dallavan.weather.widget;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/** Home-screen widget with the current conditions (layout weather_widget4x1). */
public class WeatherWidget4x1 extends BaseWidget {

    public WeatherWidget4x1() {
        super(R.layout.weather_widget4x1);
    }
}
