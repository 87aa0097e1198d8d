/*
 * Stand-in for the weather library's request listener (com.bstech.weatherlib, not served by any
 * registry): the results of WeatherRequest, ForecastRequest and DetailRequest.
 */
package com.bstech.weatherlib.core;

import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;

import java.util.List;

public interface WeatherListener {
    void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel locationModel);

    void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel locationModel);

    void onAlertsLoaded(List<Alert> alerts, LocationModel locationModel);

    void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel locationModel);

    void onForecastLoaded(List<Forecast> forecasts, LocationModel locationModel);

    void onForecastDetailsLoaded(List<Forecast> forecasts, LocationModel locationModel);
}
