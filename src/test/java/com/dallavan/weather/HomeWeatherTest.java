/*
 * Robolectric tests of how the home location is found and kept fresh. The location comes from GPS,
 * or from the IP lookup when GPS is off, permission is denied or the server cannot place the
 * address. The service's minute tick reloads it once the last update is over 30 minutes old. setUp
 * starts Host on the sample data for a returning user on °C and 24-hour time. tearDown stops Host
 * and takes any launched activity through pause, stop and destroy. locate, awaitHome and tick wrap
 * the launches, waits and backdated ticks.
 */
package com.dallavan.weather;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.DataUtils;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.WeatherFragment;
import com.dallavan.weather.ui.views.chart.DailyChart;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.karumi.dexter.DexterActivity;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Locating home, refreshing it, the service keeping it fresh, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeWeatherTest {
    /**
     * The zones the home cache's timeZone must match. Hanoi is where the IP lookup places the
     * device.
     */
    private static final String HANOI = "Asia/Ho_Chi_Minh", LONDON = "Europe/London";
    private Host host;
    /**
     * Set by launch. It stays null in tests that run the service alone, and then tearDown skips
     * it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The home weather cache file. Tests delete it so that a reload shows as the file coming back.
     */
    private File home;
    /**
     * The 4x1 widget that startService places, looked up again to read its views.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        host = new Host().startServer(Host.SAMPLE_DATA);
        // Skips the unit setup and fixes °C and 24-hour time, which the text checks rely on, for
        // example the HH:00 hour in awaitHome.
        prefs().setBoolean("setup_unit_value", false);
        prefs().setBoolean("is_celsius_unit", true);
        prefs().setBoolean("is_24h_format", true);
        home = host.homeCache();
    }

    @After
    public void tearDown() {
        host.stop();
        if (controller != null) {
            // Runs the rest of the lifecycle for the activity launched in the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void locatesHomeByGpsAndShowsItsWeather() throws Exception {
        View page = locate("London", 51.51, -0.13, LONDON).getView();
        // The cache holds the current weather JSON, and the page is checked against it rather than
        // against fixed values.
        CurrentWeather now = CurrentWeather.fromJson(new JSONObject(DataUtils.readFile(home)));
        assertEquals(LONDON, now.timeZone);
        assertEquals(now.description, Host.text(page, R.id.text_weather));
        // The page shows the temperature rounded to a whole degree, so 12.6 is shown as 13.
        assertEquals("" + Math.round(now.temperature), Host.text(page, R.id.text_temperature));
        RecyclerView hourly = page.findViewById(R.id.rv_hourly), daily = page.findViewById(R.id.rv_daily);
        // The hourly list holds 24 items and the daily list has 10 rows.
        assertEquals(24, hourly.getAdapter().getItemCount());
        List<String> days = Host.rows(daily);
        assertEquals(10, days.size());
        // The first daily row, in EEE | MM/dd form, must be today in London, or the previous day
        // if midnight has just passed.
        assertTrue(now(LONDON, "EEE | MM/dd").contains(days.get(0)));
        DailyChart chart = page.findViewById(R.id.daily_chart);
        assertEquals(10, chart.getListIconCoords().size());
        assertTrue(chart.getDistance2Cols() > 0);
        // The chart's column spacing equals the width of one daily row, so the chart's columns
        // line up with the list.
        assertEquals(chart.getDistance2Cols(), daily.getChildAt(0).getWidth());
    }

    @Test
    public void gpsOffDialogCancelledLocatesHomeByIp() {
        host.device("London");
        // With GPS off the app asks the user to enable it, and declining falls back to the IP
        // lookup.
        shadowOf(host.locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        launch();
        AlertDialog dialog = dialog(R.string.msg_enable_gps, android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitHome("Hanoi, Vietnam", HANOI);
    }

    @Test
    public void deniedPermissionLocatesHomeByIp() {
        launch();
        // Permission is requested through Dexter, which starts its own activity; that activity is
        // built here to answer the request.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // Denying fine location makes the app locate by IP, which places the device in Hanoi.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        awaitHome("Hanoi, Vietnam", HANOI);
    }

    @Test
    public void refreshAndLocateReloadHomeAndFailuresEndTheLoad() throws Exception {
        SwipeRefreshLayout swipe = locate("London", 51.51, -0.13, LONDON).getView().findViewById(R.id.swipe_refresh_layout);
        // Deleting the cache lets the wait tell when the pull has reloaded it.
        assertTrue(home.delete());
        pull(swipe);
        assertTrue(host.pump(() -> !swipe.isRefreshing() && home.exists(), 10000));

        // The server down and GPS off: the key lookup fails and message 124 ends in the no-data dialog.
        host.stop();
        shadowOf(host.locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        pull(swipe);
        assertTrue(host.pump(() -> !swipe.isRefreshing() && ShadowDialog.getLatestDialog() != null, 10000));
        dialog(R.string.title_no_data, R.id.alertTitle).dismiss();
        assertEquals(View.GONE, activity().findViewById(R.id.layout_loading).getVisibility());

        // With no active network, a pull shows a toast and stops refreshing at once, and locate
        // shows a dialog instead.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(swipe);
        assertEquals(host.app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        clickLocate();
        dialog(R.string.network_not_found, R.id.alertTitle).dismiss();
        // The saved network info is put back so that the later loads can run.
        shadowOf(cm).setActiveNetworkInfo(network);

        // With a restarted server and a device in Sydney, locate then loads Sydney from the GPS
        // position.
        host.startServer(Host.SAMPLE_DATA).device("Sydney");
        clickLocate();
        host.giveLocation(-33.87, 151.21);
        awaitHome("Sydney", "Australia/Sydney");
    }

    @Test
    public void serverDownAtFirstLocateFallsBackToIpAndHidesLoading() {
        // With the server down from the start, the load must still end with loading hidden and no
        // error dialog.
        host.device("London");
        host.stop();
        launch();
        View loading = activity().findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        host.giveLocation(51.51, -0.13);
        assertTrue(host.pump(() -> loading.getVisibility() == View.GONE, 10000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unplacedAddressEndsTheLoadOfWidgetsAndScreen() throws Exception {
        // The IP lookup answers that it can't place this address, with GPS off.
        JSONObject data = new JSONObject(DataUtils.readFile(new File(Host.SAMPLE_DATA)));
        data.remove("ip");
        // The sample data without its ip entry, written to a file for the restarted server to
        // serve.
        File noIp = new File(host.app.getFilesDir(), "no-ip.json");
        DataUtils.writeFile(noIp, data.toString());
        host.stop();
        host.startServer(noIp.getPath());
        startService("London");
        shadowOf(host.locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        View widget = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widgetId);
        // The lookup waits until the loading state is read: serving the command idles the looper.
        PausedExecutorService ipLookup = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ipLookup);
        widget.findViewById(R.id.widget_refresh).performClick();
        host.serve();
        assertEquals(host.app.getString(R.string.widget_loading), Host.text(widget, R.id.widget_loading));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Releases the held lookup, which fails to place the address, so the widget ends its load
        // with the no-data text.
        ipLookup.runAll();
        assertTrue(host.pump(() -> host.app.getString(R.string.widget_no_data).equals(Host.text(widget, R.id.widget_loading)), 10000));

        // The screen likewise ends its load once the GPS dialog is declined.
        launch();
        dialog(R.string.msg_enable_gps, android.R.id.message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.pump(() -> activity().findViewById(R.id.layout_loading).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void serviceTickReloadsHomeAfterHalfHourByOwnPositionOrIp() throws Exception {
        startService("London");
        host.giveLocation(51.51, -0.13);
        // 29 minutes is under the half hour, so the tick leaves last_time_update as it was set.
        long stamp = tick(29);
        assertFalse(host.pump(() -> prefs().getLong("last_time_update", 0) != stamp, 0));
        // Past 30 minutes, with GPS and permission, the tick reloads London from the device's
        // position.
        tickReloads("London", LONDON);
        // Without location permission the tick falls back to the IP lookup.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tickReloads("Hanoi, Vietnam", HANOI);
        // Permission is still denied here: the device is back in London with GPS off, and the tick
        // still gives Hanoi by IP.
        host.device("London");
        shadowOf(host.locationManager()).setProviderEnabled(GPS_PROVIDER, false);
        tickReloads("Hanoi, Vietnam", HANOI);
        View widget = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widgetId);
        // The placed widget shows the new place name too.
        assertTrue(host.pump(() -> "Hanoi, Vietnam".equals(Host.text(widget, R.id.widget_place)), 2000));

        // Android removes the last widget and tells its provider.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(AppWidgetManager.getInstance(host.app)), "widgetInfos").remove(widgetId);
        // The disabled broadcast, sent once the last widget is gone, must leave nothing listening
        // to the minute tick.
        new WeatherWidget4x1().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        host.pump(() -> true, 0);
        assertFalse(ticking());
    }

    @Test
    public void freshHomeCacheSkipsLocatingUntilAMinuteOld() throws Exception {
        WeatherService service = startService("Sydney");
        host.giveLocation(-33.87, 151.21);
        // A cache file that was just written counts as fresh: the tick skips locating, but the
        // service still shows its foreground notification.
        DataUtils.writeFile(home, "{}");
        tick(31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Backdated by 61 seconds, the cache is over a minute old, so the next tick locates the
        // device and names Sydney.
        assertTrue(home.setLastModified(System.currentTimeMillis() - 61000));
        tick(31);
        assertTrue(host.pump(() -> "Sydney".equals(placeName()), 10000));
    }

    @Test
    public void homeModelJsonRoundTripAndSavedPagesNumberedFromOne() throws Exception {
        LocationModel model = new LocationModel("london", "London", WeatherFragment.HOME_TAG, 0);
        model.setLatitude(51.5);
        model.setLongitude(-0.13);
        model.timeZoneId = LONDON;
        // The HOME tag with position 0, listed in the order that fields uses.
        assertEquals(Arrays.asList("london", "London", "HOME", 0, 51.5, -0.13, LONDON), fields(model));
        // Saved places given as JSON with unquoted keys and values. Their positions come from the
        // list order and start at 1.
        DataUtils.writeFile(new File(host.app.getFilesDir(), "location_list.json"),
                "[{location_key:sydney,location_address:'Sydney, Australia',location_listener_key:s},"
                        + "{location_key:new-york,location_address:'New York',location_listener_key:n}]");
        List<LocationModel> saved = AppUtils.getSavedLocations(host.app);
        assertEquals(Arrays.asList("sydney", "Sydney, Australia", "s", 1), fields(saved.get(0)).subList(0, 4));
        assertEquals(Arrays.asList("new-york", "New York", "n", 2), fields(saved.get(1)).subList(0, 4));
    }

    /** The model read back from its JSON: key, name, tag, position, latitude, longitude, zone. */
    private static List<Object> fields(LocationModel model) throws Exception {
        // Round trip through locationToJson and parseLocation, so every field compared has
        // survived both.
        LocationModel m = AppUtils.parseLocation(AppUtils.locationToJson(model));
        return Arrays.asList(m.getKey(), m.name, m.getTag(), m.getPosition(), m.getLatitude(), m.getLongitude(), m.timeZoneId);
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    private static String placeName() {
        return prefs().getString("cur_location_name", null);
    }

    /** A tick past 30 minutes writes the home cache and name anew, for that place. */
    private void tickReloads(String place, String zone) throws Exception {
        home.delete();
        // An empty name makes the wait prove that the tick wrote the name anew.
        prefs().setString("cur_location_name", "");
        tick(31);
        assertTrue(host.pump(() -> home.exists() && place.equals(placeName()), 10000));
        // The rewritten cache's timeZone must be the zone of that place.
        assertEquals(zone, new JSONObject(DataUtils.readFile(home)).getString("timeZone"));
    }

    /** Now in that zone, or a minute ago, as a pattern shows it (a day or hour may just have turned). */
    private static List<String> now(String zone, String pattern) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
        DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
        // The time a minute ago covers a day or hour turning between drawing and checking, and
        // Locale.US keeps the day names in English.
        return Arrays.asList(now.format(format), now.minusMinutes(1).format(format));
    }

    private boolean ticking() {
        // True while some receiver is registered for the minute tick.
        return shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK));
    }

    /** The service alone, no screen open; a widget placed then has it listen to the minute tick. */
    private WeatherService startService(String town) {
        host.device(town);
        // Cleared so that the service runs as if no screen were open.
        MainActivity.messageHandler = null;
        WeatherService service = host.createService();
        assertFalse(ticking());
        widgetId = shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        // Lets the widget's update run before the receiver is checked.
        host.pump(() -> true, 0);
        assertTrue(ticking());
        return service;
    }

    /** A minute tick that long after the last update; returns the update time it set. */
    private long tick(int minutesSinceUpdate) {
        // For 31 minutes the stamp is now minus 1,860,000 ms; the long literal keeps the product
        // in long arithmetic.
        long stamp = System.currentTimeMillis() - minutesSinceUpdate * 60000L;
        prefs().setLong("last_time_update", stamp);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        return stamp;
    }

    private void launch() {
        controller = host.launch();
    }

    private MainActivity activity() {
        return controller.get();
    }

    private WeatherFragment homePage() {
        // The home page is the current page of the MainFragment held in layout_main.
        return ((MainFragment) activity().getSupportFragmentManager().findFragmentById(R.id.layout_main)).getCurrentFragment();
    }

    private WeatherFragment locate(String town, double lat, double lon, String zone) {
        host.device(town);
        launch();
        host.giveLocation(lat, lon);
        return awaitHome(town, zone);
    }

    /** Waits for the header to name the place and the home page to show that zone's hours, loading ended. */
    private WeatherFragment awaitHome(String place, String zone) {
        // The first hourly row must start with this hour in the zone as HH:00, or with the hour of
        // a minute ago, which shows the page uses the place's zone.
        assertTrue(host.pump(() -> place.equals(Host.text(activity().getWindow().getDecorView(), R.id.text_location))
                && activity().findViewById(R.id.layout_loading).getVisibility() == View.GONE && homePage() != null
                && Host.rows(homePage().getView().findViewById(R.id.rv_hourly)).stream().findFirst()
                .filter(row -> now(zone, "HH:00").contains(row.substring(0, 5))).isPresent(), 10000));
        return homePage();
    }

    /** A tap on the locate button; idling first lets ButterKnife take the next click. */
    private void clickLocate() {
        shadowOf(Looper.getMainLooper()).idle();
        activity().findViewById(R.id.btn_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's pull: the indicator shows and the layout's listener runs. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public call that fires its listener, and setRefreshing(true)
        // alone does not call it, so the field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The latest dialog, checking that the view with that id shows the text. */
    private AlertDialog dialog(int text, int viewId) {
        // The cast expects the latest dialog to be the support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(text), Host.text(dialog.getWindow().getDecorView(), viewId));
        return dialog;
    }
}
