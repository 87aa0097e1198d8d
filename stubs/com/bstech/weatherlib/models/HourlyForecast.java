/*
 * Stand-in for the weather library's hourly forecast of a page's strip (com.bstech.weatherlib,
 * not served by any registry): the same entry as Forecast.
 */
package com.bstech.weatherlib.models;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecast extends Forecast {

    public static List<HourlyForecast> hourlyFromJson(JSONArray array) {
        List<HourlyForecast> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            HourlyForecast f = new HourlyForecast();
            f.read(array.optJSONObject(i));
            list.add(f);
        }
        return list;
    }
}
