/*
 * Renders every widget instance of a provider from the cached home weather. Two static flags set
 * by the service decide how much each update redraws. onUpdate builds one RemoteViews per widget
 * id of its own. A minute tick only rewrites the time and date through a partial update. A full
 * update also sets the taps, the place and the loading line, and, when the cache exists, the
 * current weather and the subclass's cells. The static helpers read the cache files, format
 * temperatures and build the pending intents, and NotificationHelper uses several of them too.
 */
package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.DataUtils;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.utils.UnitConverter;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Draws a home-screen widget from the home weather cached by the weather library. Subclasses give
 * the layout; the daily and hourly widgets also fill the five cells of widget_cells.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    /** Set by the service before each update broadcast. */
    public static boolean reloadData, timeTickUpdate;

    /**
     * The three cell arrays are parallel: index i in each names the label, icon and temperature
     * view of the same cell, from 0 to 4.
     */
    static final int[] CELL_LABELS = {R.id.widget_cell_label1, R.id.widget_cell_label2,
            R.id.widget_cell_label3, R.id.widget_cell_label4, R.id.widget_cell_label5};
    static final int[] CELL_ICONS = {R.id.widget_cell_icon1, R.id.widget_cell_icon2,
            R.id.widget_cell_icon3, R.id.widget_cell_icon4, R.id.widget_cell_icon5};
    static final int[] CELL_TEMPS = {R.id.widget_cell_temp1, R.id.widget_cell_temp2,
            R.id.widget_cell_temp3, R.id.widget_cell_temp4, R.id.widget_cell_temp5};

    /**
     * Layout inflated for every widget of the subclass; it must contain the ids that onUpdate
     * sets.
     */
    private final int layoutId;

    protected BaseWidget(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The first widget of this kind: the service keeps the widgets current on the minute tick. */
    @Override
    public void onEnabled(Context context) {
        startService(context, WeatherService.ACTION_REGISTER_TIME_TICK_RECEIVER);
    }

    /** The last widget of this kind is gone: the service drops the tick unless another remains. */
    @Override
    public void onDisabled(Context context) {
        startService(context, WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Read once per broadcast and shared by all the ids in it.
        CurrentWeather current = readHomeCurrent(context);
        String zone = WeatherApi.toTimeZoneId(current == null ? null : current.timeZone);
        int[] own = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int id : ids) {
            // Skips ids of other providers, which a broadcast matched by action alone may carry.
            if (!AppUtils.contains(own, id)) continue;
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            // Time and date use the cached zone, so they show the home place's local time.
            views.setTextViewText(R.id.widget_time, WeatherApi.formatDateTime(zone, AppUtils.getTimePattern()));
            views.setTextViewText(R.id.widget_date, WeatherApi.formatDateTime(zone, "EEE, MMM d"));
            // A tick update stops here: a partial update merges only the time and date into what
            // the widget already shows.
            if (timeTickUpdate) {
                manager.partiallyUpdateAppWidget(id, views);
                continue;
            }
            // Full path: updateAppWidget replaces the whole view set, so the taps must be set
            // again on every update.
            views.setOnClickPendingIntent(R.id.widget_root, openApp(context));
            views.setOnClickPendingIntent(R.id.widget_refresh,
                    serviceAction(context, WeatherService.ACTION_RELOAD_WIDGET));
            views.setTextViewText(R.id.widget_place,
                    PreferenceHelper.getInstance().getString("cur_location_name", ""));
            // The loading line shows during a reload and whenever no cache exists; its wording
            // tells which of the two applies.
            boolean loading = reloadData || current == null;
            views.setViewVisibility(R.id.widget_loading, loading ? View.VISIBLE : View.GONE);
            views.setTextViewText(R.id.widget_loading,
                    context.getString(reloadData ? R.string.widget_loading : R.string.widget_no_data));
            if (current != null) {
                views.setTextViewText(R.id.widget_temp, formatTemp(context, current.temperature));
                views.setTextViewText(R.id.widget_desc, current.description);
                views.setImageViewResource(R.id.widget_icon,
                        WeatherApi.getWeatherIconRes(context, current.iconCode, false));
                // Cells are filled only when a cache exists; otherwise the temperature,
                // description, icon and cells keep the layout's own content.
                fillCells(context, views, zone);
            }
            manager.updateAppWidget(id, views);
        }
    }

    /** Fills the five cells of the daily or hourly widget; the others have none. */
    protected void fillCells(Context context, RemoteViews views, String zone) {
    }

    /** Puts one cell's label, icon and temperature text. */
    static void setCell(Context context, RemoteViews views, int i, String label, int iconCode, String temp) {
        views.setTextViewText(CELL_LABELS[i], label);
        // i must be from 0 to 4, within the cell arrays.
        views.setImageViewResource(CELL_ICONS[i], WeatherApi.getWeatherIconRes(context, iconCode, false));
        views.setTextViewText(CELL_TEMPS[i], temp);
    }

    /** The cached home file home_{part}.json as a JSON array, or null. */
    static JSONArray readHomeArray(Context context, String part) {
        try {
            String text = readHome(context, part);
            // Null when readFile gives null and when the text is not a JSON array.
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readHome(Context context, String part) {
        // Example: part "current" reads home_current.json in the library's data folder.
        return DataUtils.readFile(new File(DataUtils.getDataFolder(context), "home_" + part + ".json"));
    }

    /** The cached home current weather, or null when there is none yet. */
    public static CurrentWeather readHomeCurrent(Context context) {
        try {
            String text = readHome(context, "current");
            // Null both when there is no cache and when the file fails to parse.
            return text == null ? null : CurrentWeather.fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    /** A temperature in °C shown in the chosen unit, "--" when missing. */
    public static String formatTemp(Context context, double celsius) {
        // Using <= also catches values below the sentinel; with the Fahrenheit default, 21.6 °C
        // gives 71°F.
        if (celsius <= UnitConverter.MISSING) return "--";
        return UnitConverter.toPreferredTemperature(celsius) + UnitConverter.getTemperatureUnitLabel(context);
    }

    /** Opens the app's launcher activity. */
    public static PendingIntent openApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 and FLAG_UPDATE_CURRENT give every widget and the notification the same
        // PendingIntent; FLAG_IMMUTABLE stops receivers from changing it.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Starts WeatherService with the action, in the foreground on O and later as the service expects. */
    static void startService(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground shortly after, or the system
            // stops it with an error.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Starts WeatherService with the action when tapped. */
    public static PendingIntent serviceAction(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        // Intents with different actions yield separate PendingIntents, even though all of them
        // use request code 0.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // getForegroundService on O and later matches the foreground start that startService uses.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
    }
}
