package com.dallavan.weather.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.DebugLog;
import com.dallavan.weather.utils.NotificationHelper;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.widget.BaseWidget;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.core.WeatherListener;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.requests.DetailRequest;
import com.bstech.weatherlib.requests.ForecastRequest;
import com.bstech.weatherlib.requests.LocationKeyRequest;
import com.bstech.weatherlib.requests.WeatherRequest;
import com.bstech.weatherlib.utils.DataUtils;
import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends Service implements WeatherListener {

    /**
     * Created in onCreate and used only by requestLocation to read the last known location.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * One-shot listener: it removes itself after the first non-null fix, so the 2-second network
     * updates stop after one location.
     */
    private LocationListener locationListener;
    private LocationManager locationManager;
    private NotificationHelper notificationHelper;
    /**
     * Model last passed to requestWeather; replaced by the key-resolved model when the key lookup
     * succeeds.
     */
    private LocationModel location;
    /**
     * Latest current weather for the home location (position 0). It stays null until the first
     * such callback and is what startNotification hands to the notification builder.
     */
    private CurrentWeather weatherData;
    /**
     * Non-null exactly while the receiver is registered; register and unregister check it so the
     * receiver is never registered twice.
     */
    private BroadcastReceiver timeTickReceiver;

    /**
     * These three flags are reset at the start of each home-location load. Each load callback sets
     * its own flag and asks widgets to reload data only while another flag is still false; for
     * example, if current weather arrives first, daily is still false, so updateAllWidgets(true)
     * runs, and when the last of the three arrives all are true and widgets redraw with reloadData
     * false.
     */
    private boolean currentLoaded = false;
    private boolean dailyLoaded = false;
    private boolean hourlyLoaded = false;

    /**
     * Set before an IP lookup so that a failed key lookup after an IP fix does not start a second
     * IP lookup; cleared when requestLocation begins a fresh attempt with the GPS provider
     * enabled.
     */
    private boolean ipLocationRequested = false;

    /**
     * Action strings matched in onStartCommand; any caller starting this service uses one of them
     * as the intent action.
     */
    public final static String ACTION_WEATHER_HOME = "action_weather_home";
    public final static String ACTION_START_NOTIFICATION = "action_start_notification";
    public final static String ACTION_STOP_NOTIFICATION = "action_stop_notification";
    public final static String ACTION_RELOAD_NOTIFICATION = "action_reload_notification";
    public final static String ACTION_RELOAD_WIDGET = "action_reload_widget";
    public final static String ACTION_REGISTER_TIME_TICK_RECEIVER = "action_register_time_tick_receiver";
    public final static String ACTION_UNREGISTER_TIME_TICK_RECEIVER = "action_unregister_time_tick_receiver";
    public final static String ACTION_RELOAD_DATA = "action_reload_data";

    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The tick receiver is registered at creation only when the notification preference is on
        // or a widget is placed; otherwise it waits for an action that registers it.
        if (PreferenceHelper.getInstance().getBoolean("enable_notification", false)
                || hasWidgets()) {
            registerTimeTickReceiver();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //Tạo locationManager
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) { //Sử dụng lấy về lat,lon
                DebugLog.logErrorTagged("xxxxxxx", "onLocationChanged");
                if (location != null) {
                    LocationModel locationModel = new LocationModel(location.getLatitude(), location.getLongitude());
                    requestWeather(locationModel);
                    locationManager.removeUpdates(locationListener);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        }; //Là sự kiện khi vị trí đi chuyển

        // Needed by startNotification, showTemporaryNotification and the current-weather callback,
        // all of which build notifications through it.
        notificationHelper = new NotificationHelper(this);
    }

    /**
     * Asks AppWidgetManager for the placed ids of all seven widget provider classes and returns
     * true if any class has at least one instance. The result decides whether the tick receiver
     * may be dropped and whether forecast requests are issued after a location fix.
     */
    private boolean hasWidgets() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids4x1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x1.class));
        int[] ids4x2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x2.class));
        int[] ids4x4 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x4.class));
        int[] idsBg1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg1.class));
        int[] idsBg2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg2.class));
        int[] idsDaily = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetDaily.class));
        int[] idsHourly = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetHourly.class));

        return ids4x1.length > 0 || ids4x2.length > 0 || ids4x4.length > 0
                || idsBg1.length > 0 || idsBg2.length > 0
                || idsDaily.length > 0 || idsHourly.length > 0;
    }

    /**
     * A null intent or an intent with no action does nothing. Returning START_STICKY asks the
     * system to recreate the service after it is killed, in which case it is restarted with a null
     * intent and only onCreate's setup runs.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_WEATHER_HOME:
                    // A missing LocationModel extra leaves the action ignored.
                    LocationModel locationModel = intent.getParcelableExtra("LocationModel");
                    if (locationModel != null) {
                        loadWeather(locationModel);
                    }
                    break;
                case ACTION_START_NOTIFICATION:
                    // Shows the notification from the cached weatherData first, then makes sure
                    // minute ticks keep it current.
                    startNotification(false);
                    registerTimeTickReceiver();
                    break;
                case ACTION_STOP_NOTIFICATION:
                    // The receiver is kept while widgets are placed, since the tick handler also
                    // redraws them.
                    if (!hasWidgets()) {
                        unregisterTimeTickReceiver();
                    }
                    stopNotification();
                    break;
                case ACTION_RELOAD_NOTIFICATION:
                    // Rebuilds the notification with reloadData true, then asks the home screen,
                    // or the service itself when no screen is open, to reload.
                    startNotification(true);
                    refreshHomeUi(false);
                    break;
                case ACTION_RELOAD_WIDGET:
                    // Widgets redraw with reloadData true before the brief foreground notice and
                    // the data reload.
                    updateAllWidgets(true);
                    showTemporaryNotification();
                    refreshHomeUi(false);
                    break;
                case ACTION_REGISTER_TIME_TICK_RECEIVER:
                    // The temporary notice is shown before registration, as in the other actions
                    // that come from outside.
                    showTemporaryNotification();
                    registerTimeTickReceiver();
                    break;
                case ACTION_UNREGISTER_TIME_TICK_RECEIVER:
                    showTemporaryNotification();
                    if (!hasWidgets()) {
                        unregisterTimeTickReceiver();
                    }
                    break;
                case ACTION_RELOAD_DATA:
                    showTemporaryNotification();
                    refreshHomeUi(false);
                    break;

            }
        }
        return START_STICKY;

    }

    /**
     * Only on Android 8 and later, and only when the weather notification preference is off: the
     * service enters the foreground with id 1234 and a default notification, then leaves it 1000
     * ms later with the notification removed. When the preference is on, nothing is shown here.
     */
    private void showTemporaryNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //show temporary notification for service
            boolean isNotificationEnabled = PreferenceHelper.getInstance().getBoolean("enable_notification", false);
            if (!isNotificationEnabled) {
                startForeground(1234, notificationHelper.buildDefaultNotification());
                // A Handler built without a looper uses the current thread's looper;
                // onStartCommand runs on the main thread, so stopForeground runs there too.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        stopForeground(true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Does nothing when a receiver is already held, so it can be called from every widget update
     * without duplicates.
     */
    private void registerTimeTickReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With no stored time the default of 0 makes the duration huge, so the first
                    // tick after install always triggers a home reload.
                    long lastTime = PreferenceHelper.getInstance().getLong("last_time_update", 0);
                    long curTime = System.currentTimeMillis();
                    long duration = curTime - lastTime;
                    // The threshold is 30 * 60 * 1000 = 1,800,000 ms. For example, with the last
                    // update at 10:00:00 a tick at 10:29 gives 1,740,000 ms and only redraws
                    // widgets, while the tick at 10:30 also reloads the home data.
                    if (duration >= 30 * 60 * 1000) {
                        // Passes true so an open home screen gets the silent load message; with no
                        // screen open it falls back to requestLocation.
                        refreshHomeUi(true);
                        PreferenceHelper.getInstance().setLong("last_time_update", System.currentTimeMillis());
                    }
                    // Widgets are redrawn on every tick, whether or not the 30-minute reload ran.
                    refreshWidgets();
                }
            };
            // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered at
            // runtime like this one.
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Any exception from unregisterReceiver is printed and swallowed; the field is cleared only
     * after a successful unregister.
     */
    private void unregisterTimeTickReceiver() {
        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only once a home location JSON has been saved to preferences, which the key-lookup
     * success in loadWeather does; before that the call does nothing.
     */
    private void refreshWeatherData(LocationModel locationModel) {
        Context context = getApplicationContext();
        String homeLocationJson = PreferenceHelper.getInstance().getString("home_location_model", null);
        if (!TextUtils.isEmpty(homeLocationJson)) {
            // The service registers itself under the location key. Every callback is then
            // forwarded to the listener stored under "tab_" plus the location's tag.
            WeatherManager.getInstance().addListener(this, locationModel.getKey());
            WeatherRequest.load(context, locationModel);
            ForecastRequest.load(context, locationModel, MyApplication.apiKey);
            DetailRequest.load(context, locationModel, MyApplication.apiKey);
        }
    }

    /**
     * Position 0 is the home location: its flags are reset and its key is either reused or looked
     * up. Any other position issues the three requests directly without touching the flags, so its
     * callbacks only forward results.
     */
    private void loadWeather(LocationModel locationModel) {
        Context context = getApplicationContext();
        if (locationModel.getPosition() == 0) {
            currentLoaded = false;
            hourlyLoaded = false;
            dailyLoaded = false;
            // Refresh type 1 reuses the given model's key without a key lookup. refreshWeatherData still
            // does nothing until a home location has been saved.
            if (locationModel.refreshType == 1) {
                refreshWeatherData(locationModel);
            } else {
                // Resolves the location key, then saves the resolved model as the home location
                // and issues the three requests for it.
                LocationKeyRequest.load(context, locationModel, new LocationKeyRequest.Callback() {
                    @Override
                    public void onSuccess(LocationModel locationModel) {
                        // Updating the timestamp here stops the tick receiver from triggering
                        // another home reload for 30 minutes.
                        PreferenceHelper.getInstance().setLong("last_time_update", System.currentTimeMillis());

                        String currentLocationJson = null;
                        try {
                            // If conversion to JSON fails the home location is not saved, but the
                            // weather requests below still go out.
                            currentLocationJson = AppUtils.locationToJson(locationModel);
                            PreferenceHelper.getInstance().setString("home_location_model", currentLocationJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WeatherManager.getInstance().addListener(WeatherService.this, locationModel.getKey());
                        WeatherRequest.load(context, locationModel);
                        ForecastRequest.load(context, locationModel, MyApplication.apiKey);
                        DetailRequest.load(context, locationModel, MyApplication.apiKey);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the open home screen, if any, is told to check the weather
                        // state; with no screen open nothing happens.
                        if (MainActivity.messageHandler != null) {
                            MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_CHECK_WEATHER);
                        }
                    }
                });
            }
        } else {
            // Same three requests as for the home location, keyed by this location so its
            // callbacks reach this service.
            WeatherManager.getInstance().addListener(this, locationModel.getKey());
            WeatherRequest.load(context, locationModel);
            ForecastRequest.load(context, locationModel, MyApplication.apiKey);
            DetailRequest.load(context, locationModel, MyApplication.apiKey);
        }
    }

    /**
     * Entry point for every location fix. It resets the three loaded flags, fills a missing name
     * by reverse lookup from the coordinates, then resolves the location key before requesting
     * weather.
     */
    private void requestWeather(LocationModel locationModel) {
        currentLoaded = false;
        hourlyLoaded = false;
        dailyLoaded = false;

        location = locationModel;
        if (location.name == null) {
            location.name = AppUtils.getLocationName(this, location.getLatitude(), location.getLongitude());
        }

        final Context context = getApplicationContext();

        // The success callback may return a different model; it replaces the stored location and
        // supplies the key the service listens under.
        LocationKeyRequest.load(context, locationModel, new LocationKeyRequest.Callback() {
            @Override
            public void onSuccess(LocationModel locationModel) {
                PreferenceHelper.getInstance().setLong("last_time_update", System.currentTimeMillis());
                location = locationModel;

                WeatherManager.getInstance().addListener(WeatherService.this, locationModel.getKey());
                WeatherRequest.load(context, locationModel);
                // Forecast and detail requests are issued only when a widget is placed; otherwise
                // only the current-weather request goes out.
                if (hasWidgets()) {
                    ForecastRequest.load(context, locationModel, MyApplication.apiKey);
                    DetailRequest.load(context, locationModel, MyApplication.apiKey);
                }
            }

            @Override
            public void onFailure() {
                // Falls back to the IP lookup once per attempt when the GPS provider is enabled.
                // For example, a GPS fix whose key lookup fails starts an IP lookup and sets the
                // flag; if that fix also fails, the flag is set, so the else branch redraws the
                // notification and widgets with the data already held.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !ipLocationRequested) {
                    ipLocationRequested = true;
                    startIpLocationLookup();
                } else {
                    startNotification(false);
                    updateAllWidgets(false);
                }
            }
        });
    }

    /**
     * With the home screen open it only sends a message: the silent load for tick-driven reloads,
     * the normal load otherwise. With no screen open and a network present, the service locates
     * the device itself.
     */
    private void refreshHomeUi(boolean reloadData) {
        if (MainActivity.messageHandler != null) {
            if (reloadData) {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOAD_LOCATION_SILENT);
            } else {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOAD_LOCATION);
            }
        } else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            requestLocation();
        }

        // This check runs regardless of the branch above: with no network a toast is shown, the
        // notification is redrawn if enabled, and widgets redraw from existing data.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            if (PreferenceHelper.getInstance().getBoolean("enable_notification", false)) {
                startNotification(false);
            }
            updateAllWidgets(false);

        }
    }

    /**
     * The lint suppression covers getLastLocation, which is called without a permission check in
     * this method.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // If home_current.json was written within the last 60,000 ms, location is skipped and the
        // notification and widgets are redrawn after 500 ms; for example, a file written 40
        // seconds ago short-circuits, one written 90 seconds ago does not.
        File homeCurrentFile = new File(DataUtils.getDataFolder(getApplicationContext()), "home_current.json");
        if (homeCurrentFile.exists() &&
                System.currentTimeMillis() - homeCurrentFile.lastModified() <= 1 * 60 * 1000) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    updateAllWidgets(false);
                    startNotification(false);
                }
            }, 500);
            return;
        }

        // The fused path is tried only while the GPS provider is enabled; otherwise the IP lookup
        // is used straight away and marked as requested.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Cleared so this new attempt may fall back to the IP lookup once.
            ipLocationRequested = false;

            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location lastLocation) {
                            if (lastLocation != null) {
                                DebugLog.logErrorTagged("xxxxxxx", "getLastLocation " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
                                LocationModel location = new LocationModel(lastLocation.getLatitude(), lastLocation.getLongitude());
                                requestWeather(location);
                            } else {
                                // No cached fix, or a failed fused request, falls through to live
                                // network-provider updates.
                                requestLocationUpdates();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            requestLocationUpdates();
                        }
                    });

        } else {
            ipLocationRequested = true;
            startIpLocationLookup();
        }
    }

    /**
     * On Android 6 and later network updates need the fine location permission; without it the IP
     * lookup runs instead. Below Android 6 the request is made without a runtime check. Updates
     * are asked every 2000 ms with no minimum distance, and the listener removes itself after the
     * first fix.
     */
    private void requestLocationUpdates() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { //kiểm tra quyền truy cập vị trí
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                } else {
                    startIpLocationLookup();
                }
            } else {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
            }
        } catch (Exception e) {
            // Any exception from the request, such as a missing provider, falls back to the IP
            // lookup with the flag set.
            e.printStackTrace();
            ipLocationRequested = true;
            startIpLocationLookup();
        }
    }

    private void startIpLocationLookup() {
        // The thread pool executor lets this task run in parallel rather than queue behind other
        // tasks on the default serial executor.
        new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")

    private static class IpLocationTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<WeatherService> serviceRef;

        IpLocationTask(WeatherService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected String doInBackground(Void... voids) { //khởi tạo hàm để chạy luồng trong background
            // Runs off the main thread because it reads from the network.
            return fetchIpLocationJson();
        }

        @Override
        protected void onPostExecute(String result) { // khởi tạo hàm để dọn dẹp UI sau 1 luồng background
            // Runs on the main thread, where the service's notification and widget code is called.
            applyIpLocation(result);
        }

        protected String fetchIpLocationJson() {
            // Returns the raw response text of the IP geolocation endpoint.
            return DataUtils.readUrl(IP_API_URL);
        }

        /**
         * If the service has been collected, the result is dropped without any redraw.
         */
        protected void applyIpLocation(String result) {
            super.onPostExecute(result);
            WeatherService service = serviceRef.get();
            if (service != null) {
                service.restoreHomeLocation(result);
            }
        }
    }

    /**
     * Puts the service in the foreground with id 111, a different id from the 1234 used for the
     * temporary notice. weatherData may still be null here if no home weather has loaded.
     */
    public void startNotification(boolean reloadData) {
        startForeground(111,
                notificationHelper.buildWeatherNotification(weatherData, reloadData));
    }

    /**
     * Leaves the foreground and removes the weather notification.
     */
    public void stopNotification() {
        stopForeground(true);
    }

    /**
     * Pairs each of the seven widget provider classes with its layout; classes with no placed
     * instances are skipped inside updateWidget.
     */
    private void updateAllWidgets(boolean reloadData) {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1, reloadData);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2, reloadData);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4, reloadData);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1, reloadData);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2, reloadData);
        updateWidget(WeatherWidgetDaily.class, R.layout.weather_widget_daily, reloadData);
        updateWidget(WeatherWidgetHourly.class, R.layout.weather_widget_hourly, reloadData);
    }

    /**
     * For a class with placed widgets it sets the static BaseWidget flags, replaces the views with
     * an empty layout, then broadcasts ACTION_APPWIDGET_UPDATE with all ids so the provider
     * redraws them. The flags are static and shared by all widget classes, so they are set just
     * before each broadcast.
     */
    private void updateWidget(Class<?> cls, int layoutId, boolean reloadData) {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
        if (ids.length > 0) {
            BaseWidget.reloadData = reloadData;
            BaseWidget.timeTickUpdate = false;

            RemoteViews view = new RemoteViews(getPackageName(), layoutId);
            ComponentName componentName = new ComponentName(this, cls);
            AppWidgetManager.getInstance(this).updateAppWidget(componentName, view);

            Intent intent = new Intent(this, cls);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            // Any placed widget keeps the minute-tick receiver registered.
            registerTimeTickReceiver();
        }
    }

    /**
     * Tick path: redraws only the five classes listed, marking each update as a tick without data
     * reload, then clears the tick flag once all broadcasts are sent.
     */
    private void refreshWidgets() {
        updateWidgetLoaded(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidgetLoaded(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidgetLoaded(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidgetLoaded(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidgetLoaded(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);

        BaseWidget.timeTickUpdate = false;
    }

    /**
     * Same steps as updateWidget, but with reloadData false and timeTickUpdate true, so widgets
     * read the update as a minute tick.
     */
    private void updateWidgetLoaded(Class<?> cls, int layoutId) {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
        if (ids.length > 0) {
            BaseWidget.reloadData = false;
            BaseWidget.timeTickUpdate = true;

            RemoteViews view = new RemoteViews(getPackageName(), layoutId);
            ComponentName componentName = new ComponentName(this, cls);
            AppWidgetManager.getInstance(this).updateAppWidget(componentName, view);

            Intent intent = new Intent(this, cls);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            registerTimeTickReceiver();
        }
    }

    /**
     * Drops the tick receiver and any pending network location updates before the service is torn
     * down.
     */
    @Override
    public void onDestroy() {
        unregisterTimeTickReceiver();
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Handed to every client that binds, giving in-process callers a direct reference to this
     * service.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * For the home location it stores the weather and name, redraws the notification when enabled,
     * marks current weather as loaded and redraws widgets. Every result, home or not, is then
     * forwarded to the listener for its tab.
     */
    @Override
    public void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel locationModel) {
        if (locationModel.getPosition() == 0) {
            weatherData = weather;

            PreferenceHelper.getInstance().setString("cur_location_name", locationModel.name);
            boolean enableNotification = PreferenceHelper.getInstance().getBoolean("enable_notification", false);
            if (enableNotification) {
                startForeground(111,
                        notificationHelper.buildWeatherNotification(weatherData, false));
            }

            currentLoaded = true;
            // Widgets reload data while daily or hourly data is still missing; for example, with
            // hourly already loaded and daily not, the argument is true.
            updateAllWidgets(!dailyLoaded || !hourlyLoaded);
        }

        // No listener under this tab key simply means the result is not forwarded.
        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onCurrentWeatherLoaded(weather, locationModel);
        }
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecastList, LocationModel locationModel) {
        // Only the home location's daily forecast counts toward the widgets' loaded state.
        if (locationModel.getPosition() == 0) {
            dailyLoaded = true;
            updateAllWidgets(!currentLoaded || !hourlyLoaded);
        }

        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onDailyForecastLoaded(dailyForecastList, locationModel);
        }
    }

    /**
     * Alerts never affect the notification or widgets; they are only forwarded.
     */
    @Override
    public void onAlertsLoaded(List<Alert> alerts, LocationModel locationModel) {
        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onAlertsLoaded(alerts, locationModel);
        }
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel locationModel) {
        if (locationModel.getPosition() == 0) {
            hourlyLoaded = true;
            // With current and daily already loaded this passes false, so widgets redraw without
            // another reload.
            updateAllWidgets(!currentLoaded || !dailyLoaded);
        }

        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onHourlyForecastLoaded(hourlyForecasts, locationModel);
        }
    }

    /**
     * Forecast and detail results are only forwarded to the tab listener.
     */
    @Override
    public void onForecastLoaded(List<Forecast> forecasts, LocationModel locationModel) {
        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onForecastLoaded(forecasts, locationModel);
        }
    }

    @Override
    public void onForecastDetailsLoaded(List<Forecast> forecastList, LocationModel locationModel) {
        WeatherListener listener = WeatherManager.getInstance().getListener("tab_" + locationModel.getTag());
        if (listener != null) {
            listener.onForecastDetailsLoaded(forecastList, locationModel);
        }
    }

    /**
     * Reads lat, lon, city and country from the IP lookup JSON and requests weather for that
     * point, naming it "city, country" so no reverse lookup runs. A missing field makes the get
     * calls throw JSONException, which is handled like an empty result.
     */
    private void restoreHomeLocation(String result) {
        // An empty result means the IP read returned nothing. The notification and widgets are
        // redrawn with the data already held, as they are when the JSON cannot be parsed.
        if (TextUtils.isEmpty(result)) {
            startNotification(false);
            updateAllWidgets(false);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                double lat = json.getDouble("lat");
                double lon = json.getDouble("lon");
                LocationModel locationModel = new LocationModel(
                        lat, lon);
                locationModel.name = json.getString("city") + ", " + json.getString("country");
                requestWeather(locationModel);
                // The city name is saved after the weather request has been issued.
                PreferenceHelper.getInstance().setString("cur_city_name", json.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                startNotification(false);
                updateAllWidgets(false);
            }
        }
    }

    /**
     * Endpoint read by the IP lookup; its JSON must carry lat, lon, city and country for
     * restoreHomeLocation to parse it.
     */
    private static final String IP_API_URL = "http://ip-api.com/json";
}
