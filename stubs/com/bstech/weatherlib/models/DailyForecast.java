/*
 * Stand-in for the weather library's daily forecast (com.bstech.weatherlib, not served by any
 * registry). epochTime is the start of the day in the place's time zone, label its short day
 * name; temperatures in °C (-999 when missing), wind in km/h, precipitation in mm.
 */
package com.bstech.weatherlib.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DailyForecast {
    public long epochTime;
    public String timeZone;
    public String label;
    public double minTemp;
    public double maxTemp;
    public int iconCode;
    public String description;
    public int humidity;
    public double windSpeed;
    public String windDirection;
    public double precipitation;

    void read(JSONObject o) {
        epochTime = o.optLong("epochTime");
        timeZone = o.optString("timeZone", null);
        label = o.optString("label", "");
        minTemp = o.optDouble("minTemp", -999);
        maxTemp = o.optDouble("maxTemp", -999);
        iconCode = o.optInt("iconCode");
        description = o.optString("description", "");
        humidity = o.optInt("humidity");
        windSpeed = o.optDouble("windSpeed", 0);
        windDirection = o.optString("windDirection", "");
        precipitation = o.optDouble("precipitation", 0);
    }

    public static List<DailyForecast> dailyFromJson(JSONArray array) {
        List<DailyForecast> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            DailyForecast d = new DailyForecast();
            d.read(array.optJSONObject(i));
            list.add(d);
        }
        return list;
    }
}
