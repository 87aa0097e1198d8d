/*
 * Stand-in for the weather library's Alert model (com.bstech.weatherlib, not served by any
 * registry). The app's daily details screen receives its days through onAlertsLoaded, so an
 * Alert is one day of the daily details.
 */
package com.bstech.weatherlib.models;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Alert extends DailyForecast {

    public static List<Alert> alertsFromJson(JSONArray array) {
        List<Alert> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Alert a = new Alert();
            a.read(array.optJSONObject(i));
            list.add(a);
        }
        return list;
    }
}
