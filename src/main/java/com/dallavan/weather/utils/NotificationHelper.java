/*
 * Builds notifications on one low-importance channel for WeatherService. The constructor registers
 * the channel on Android O and later, where posting needs one. Every notification starts from
 * builder(), which sets the default icon and the tap that opens the app. buildWeatherNotification
 * reads the home place name from preferences and, when it is given no weather, falls back to the
 * cache the widgets also use.
 */
package com.dallavan.weather.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.widget.BaseWidget;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/** Builds the service's notifications: the short placeholder and the home weather. */
public class NotificationHelper {

    private static final String CHANNEL_ID = "weather";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so each new
            // helper can make this call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.widget_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification buildDefaultNotification() {
        return builder().setContentText(context.getString(R.string.widget_updating)).build();
    }

    /** The home place and temperature; the cached home weather when weather is null. */
    public Notification buildWeatherNotification(CurrentWeather weather, boolean reloadData) {
        if (weather == null) weather = BaseWidget.readHomeCurrent(context);
        String place = PreferenceHelper.getInstance().getString("cur_location_name", "");
        // Starts with the no-data text, so a missing cache still yields a complete notification
        // with the refresh action.
        NotificationCompat.Builder builder = builder().setOngoing(true).setContentTitle(place)
                .setContentText(context.getString(R.string.widget_no_data))
                .addAction(android.R.drawable.ic_popup_sync, context.getString(R.string.widget_refresh),
                        BaseWidget.serviceAction(context, WeatherService.ACTION_RELOAD_NOTIFICATION));
        if (weather != null) {
            // trim removes the two-space separator when the place is empty, leaving only the
            // temperature.
            builder.setContentTitle((place + "  " + BaseWidget.formatTemp(context, weather.temperature)).trim())
                    .setContentText(weather.description);
            int icon = WeatherApi.getWeatherIconRes(context, weather.iconCode, false);
            // An icon of 0 keeps the default cloudy icon set in builder().
            if (icon != 0) builder.setSmallIcon(icon);
        }
        // Set last, so the loading text replaces the weather description while a reload runs.
        if (reloadData) builder.setContentText(context.getString(R.string.widget_loading));
        return builder.build();
    }

    private NotificationCompat.Builder builder() {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_weather_cloudy)
                .setContentIntent(BaseWidget.openApp(context));
    }
}
