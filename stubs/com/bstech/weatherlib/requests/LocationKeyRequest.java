/*
 * Stand-in for the weather library's location key request (com.bstech.weatherlib, not served by
 * any registry): asks the weather server for the place nearest a position and fills the model
 * with its key, zone and address.
 */
package com.bstech.weatherlib.requests;

import android.content.Context;
import android.text.TextUtils;

import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationKeyRequest {

    public interface Callback {
        void onSuccess(LocationModel locationModel);

        void onFailure();
    }

    public static void load(Context context, final LocationModel model, final Callback callback) {
        final String url = "/locations/nearest?lat=" + model.getLatitude() + "&lon=" + model.getLongitude();
        DataUtils.runInBackground(() -> {
            JSONObject found = null;
            try {
                String body = DataUtils.readUrl(url);
                found = body.isEmpty() ? null : new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject place = found;
            DataUtils.runOnMain(() -> {
                if (place == null || place.optString("key").isEmpty()) {
                    callback.onFailure();
                    return;
                }
                model.setKey(place.optString("key"));
                model.timeZoneId = place.optString("timeZoneId");
                model.address = place.optString("address");
                if (TextUtils.isEmpty(model.name)) {
                    model.name = place.optString("name");
                }
                callback.onSuccess(model);
            });
        });
    }
}
