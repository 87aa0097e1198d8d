/*
 * Stand-in for the weather library's current conditions (com.bstech.weatherlib, not served by any
 * registry). Temperatures in °C (-999 when missing), visibility in km, wind in km/h, pressure in
 * mbar, precipitation in mm. The JSON keys are the field names.
 */
package com.bstech.weatherlib.models;

import org.json.JSONObject;

public class CurrentWeather {
    public long epochTime;
    public String timeZone;
    public double temperature;
    public double tempMax;
    public double tempMin;
    public double dewPoint;
    public String description;
    public int iconCode;
    public int humidity;
    public int cloudCover;
    public int uvIndex;
    public double visibility;
    public String windDirection;
    public double windSpeed;
    public double pressure;
    public double precipitation;

    public static CurrentWeather fromJson(JSONObject o) {
        CurrentWeather w = new CurrentWeather();
        w.epochTime = o.optLong("epochTime");
        w.timeZone = o.optString("timeZone", null);
        w.temperature = o.optDouble("temperature", -999);
        w.tempMax = o.optDouble("tempMax", -999);
        w.tempMin = o.optDouble("tempMin", -999);
        w.dewPoint = o.optDouble("dewPoint", -999);
        w.description = o.optString("description", "");
        w.iconCode = o.optInt("iconCode");
        w.humidity = o.optInt("humidity");
        w.cloudCover = o.optInt("cloudCover");
        w.uvIndex = o.optInt("uvIndex");
        w.visibility = o.optDouble("visibility", 0);
        w.windDirection = o.optString("windDirection", "");
        w.windSpeed = o.optDouble("windSpeed", 0);
        w.pressure = o.optDouble("pressure", 0);
        w.precipitation = o.optDouble("precipitation", 0);
        return w;
    }
}
