/*
 * Stand-in for the weather library's hourly forecast entry (com.bstech.weatherlib, not served by
 * any registry). Temperatures are in °C, wind in km/h, precipitation in mm, times in epoch
 * seconds; -999 marks a missing temperature. The JSON keys are the field names.
 */
package com.bstech.weatherlib.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Forecast {
    public long epochTime;
    public String timeZone;
    public double temperature;
    public int iconCode;
    public String description;
    public int humidity;
    public double windSpeed;
    public String windDirection;
    public double precipitation;

    void read(JSONObject o) {
        epochTime = o.optLong("epochTime");
        timeZone = o.optString("timeZone", null);
        temperature = o.optDouble("temperature", -999);
        iconCode = o.optInt("iconCode");
        description = o.optString("description", "");
        humidity = o.optInt("humidity");
        windSpeed = o.optDouble("windSpeed", 0);
        windDirection = o.optString("windDirection", "");
        precipitation = o.optDouble("precipitation", 0);
    }

    public static List<Forecast> forecastsFromJson(JSONArray array) {
        List<Forecast> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Forecast f = new Forecast();
            f.read(array.optJSONObject(i));
            list.add(f);
        }
        return list;
    }
}
