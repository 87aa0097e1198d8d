/*
 * Stand-in for the weather library's loader listener (com.bstech.weatherlib, not served by any
 * registry): the results of DailyForecastLoader and HourlyForecastLoader.
 */
package com.bstech.weatherlib.listener;

import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;

import java.util.List;

public interface WeatherListener {
    void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location);

    void onDailyForecastsLoaded(List<DailyForecast> daily, LocationModel location);

    void onAlertsLoaded(List<Alert> alerts, LocationModel location);

    void onHourlyForecastsLoaded(List<HourlyForecast> hourly, LocationModel location);

    void onForecastsLoaded(List<Forecast> hourly, LocationModel location);

    void onEarlierForecastsLoaded(List<Forecast> hourly, LocationModel location);
}
