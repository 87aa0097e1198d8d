/*
 * Stand-in for the weather library's place search (com.bstech.weatherlib, not served by any
 * registry): asks the weather server for places matching a text and hands them to the search
 * callback registered with WeatherManager.
 */
package com.bstech.weatherlib.search;

import android.content.Context;

import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationSearcher {

    public interface SearchCallback {
        void onSearchResults(List<LocationModel> locationModels, String key, boolean isLive);
    }

    /** A server answer is live, even when empty; a failed request is not, so the caller retries. */
    public static void search(Context context, final String text) {
        DataUtils.runInBackground(() -> {
            List<LocationModel> found = find(text);
            deliver(found == null ? new ArrayList<>() : found, text, found != null);
        });
    }

    /** The one retry: results are not live; none found is final (live). */
    public static void searchFallback(Context context, final String text) {
        DataUtils.runInBackground(() -> {
            List<LocationModel> found = find(text);
            boolean none = found == null || found.isEmpty();
            deliver(none ? new ArrayList<>() : found, text, none);
        });
    }

    /** The matching places, or null when the server gave no answer. */
    private static List<LocationModel> find(String text) {
        String body = DataUtils.readUrl("/locations/search?q=" + DataUtils.encode(text));
        if (body.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            List<LocationModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject place = array.getJSONObject(i);
                LocationModel model = new LocationModel(place.optDouble("latitude"), place.optDouble("longitude"));
                model.setKey(place.optString("key"));
                model.setTag(place.optString("key"));
                model.name = place.optString("name");
                model.address = place.optString("address");
                model.timeZoneId = place.optString("timeZoneId");
                list.add(model);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void deliver(final List<LocationModel> results, final String text, final boolean isLive) {
        DataUtils.runOnMain(() -> {
            SearchCallback callback = WeatherManager.getInstance().getSearchCallback();
            if (callback != null) {
                callback.onSearchResults(results, text, isLive);
            }
        });
    }
}
