/*
 * Robolectric tests of the features around the home weather, each driving the app through Host
 * against the sample data. Most tests call start first: it skips the unit setup, launches
 * MainActivity, places the device at Hanoi and waits until the first page has loaded. restart
 * reruns the application's onCreate to stand for a new process that starts from the stored
 * preferences. tearDown stops Host and resets BillingClient, so a purchase made in one test is not
 * seen by the next.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.android.billingclient.api.BillingClient;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.widget.*;
import butterknife.internal.DebouncingOnClickListener;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The notification, widgets, drawer links, remove-ads purchase and ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {
    /**
     * One hour in milliseconds, used to shift System.currentTimeMillis values.
     */
    private static final long HOUR = 3600000;
    private final Host host = new Host();
    /**
     * The app's singleton preferences; the tests seed and read the same keys that the app uses.
     */
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * Set by start, or replaced by the activity that restart returns.
     */
    private MainActivity activity;
    /**
     * The first ViewPager child, that is the home page, read by start once loading has ended.
     */
    private View page;

    @Before
    public void setUp() {
        // ButterKnife ignores clicks until a posted runnable re-enables them; a test that ended
        // before the looper ran it must not block this one.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        host.stop();
        // Resets billing so that a remove-ads purchase does not carry into the next test.
        BillingClient.resetForTest();
    }

    /** The main screen of a returning user, with the home weather of Hanoi loaded. */
    private void start() throws Exception {
        host.startServer(Host.SAMPLE_DATA).device("Hanoi");
        // false skips the unit setup screen that a first run opens, so the launch goes straight to
        // the main screen.
        prefs.setBoolean("setup_unit_value", false);
        activity = host.launch().get();
        host.giveLocation(21.03, 105.85);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Waits up to 15 s for three things: the home page, a filled daily list, and the loading
        // layout gone. The test fails otherwise.
        assertTrue(host.pump(() -> pager.getChildCount() > 0
                && ((ViewGroup) pager.getChildAt(0).findViewById(R.id.rv_daily)).getChildCount() > 0
                && activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE, 15000));
        page = pager.getChildAt(0);
    }

    /** The app started again in a new process, on the stored settings. */
    private MainActivity restart() {
        // Runs the application's onCreate again on the same instance so it rereads the stored
        // settings, then launches a fresh MainActivity.
        host.app.onCreate();
        return host.launch().get();
    }

    private String place() {
        return Host.text(activity.getWindow().getDecorView(), R.id.text_location);
    }

    private String temperature() {
        return Host.text(page, R.id.text_temperature) + Host.text(page, R.id.text_temp_unit);
    }

    private static String hanoi(String pattern, long ms) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Widget cells are drawn in Hanoi's zone, so the expected texts are formatted there rather
        // than in the JVM's default zone.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        return format.format(new Date(ms));
    }

    /** The service's foreground notification while it is shown, else null. */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id the service last used for foreground. Once the
        // notification is removed, this gives null, which notificationTitle passes on.
        return shadowOf(nm).getNotification(shadowOf(host.service.get()).getLastForegroundNotificationId());
    }

    private String notificationTitle() {
        Notification n = notification();
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private String notificationText() {
        // Concatenating with "" turns a missing text into the string "null" instead of throwing.
        // Unlike notificationTitle, this assumes a notification is shown.
        return "" + notification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void notificationSwitchShowsHomeWeatherInChosenUnit() throws Exception {
        start();
        View notificationSwitch = activity.findViewById(R.id.switch_notification);
        notificationSwitch.performClick();
        // The condition never holds, so this only runs the loopers for 100 ms while the switch's
        // work reaches the service.
        host.pump(() -> false, 100);
        assertTrue(prefs.getBoolean("enable_notification", false));
        String fahrenheit = temperature();
        // Fahrenheit is this user's unit before any choice, and the notification title must carry
        // the same °F text as the page.
        assertTrue(fahrenheit.endsWith("°F"));
        assertTrue(notificationTitle().startsWith("Hanoi"));
        assertTrue(notificationTitle().contains(fahrenheit));

        ((ViewGroup) activity.findViewById(R.id.switch_temperature)).getChildAt(0).performClick();
        host.pump(() -> false, 100);
        assertTrue(temperature().endsWith("°C"));
        assertTrue(notificationTitle().contains(temperature()));

        // Its refresh action: the loading text, then the reloaded weather.
        assertTrue(host.homeCache().delete());
        // actions[0] is the refresh action. With the cache deleted, the end of the reload shows as
        // the file coming back.
        notification().actions[0].actionIntent.send();
        host.serve();
        // This is read right after serve and before any pump, so the loading text is seen before
        // the reload replaces it.
        assertEquals(host.app.getString(R.string.widget_loading), notificationText());
        // Done once the notification text equals the page's weather description and the cache file
        // exists again.
        assertTrue(host.pump(() -> Host.text(page, R.id.text_weather).equals(notificationText()) && host.homeCache().exists(), 10000));

        notificationSwitch.performClick();
        host.pump(() -> false, 100);
        // Switching off removes the notification, so the lookup now gives null.
        assertNull(notificationTitle());
        assertFalse(prefs.getBoolean("enable_notification", true));
    }

    @Test
    public void widgetsShowHomeWeatherAndTickMovesTheirClocks() throws Exception {
        // The widgets are created before start, so the launch already finds all seven to update.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        Class<?>[] classes = {WeatherWidget4x1.class, WeatherWidget4x2.class, WeatherWidget4x4.class,
                WeatherWidgetBg1.class, WeatherWidgetBg2.class, WeatherWidgetDaily.class, WeatherWidgetHourly.class};
        int[] layouts = {R.layout.weather_widget4x1, R.layout.weather_widget4x2, R.layout.weather_widget4x4,
                R.layout.weather_widget_bg_1, R.layout.weather_widget_bg_2, R.layout.weather_widget_daily,
                R.layout.weather_widget_hourly};
        int[] cells = {R.id.widget_cell_label1, R.id.widget_cell_label2, R.id.widget_cell_label3,
                R.id.widget_cell_label4, R.id.widget_cell_label5};
        // Index 0 to 4 are the clock widgets, 5 is the daily widget and 6 the hourly one, in the
        // same order as classes and layouts.
        View[] views = new View[7];
        for (int i = 0; i < 7; i++) {
            views[i] = widgets.getViewFor(widgets.createWidget(classes[i].asSubclass(BaseWidget.class), layouts[i]));
        }
        start();
        // Every widget must show the page's temperature text exactly, unit included, with its
        // loading view hidden.
        assertTrue(host.pump(() -> Arrays.stream(views).allMatch(
                v -> temperature().equals(Host.text(v, R.id.widget_temp))
                        && v.findViewById(R.id.widget_loading).getVisibility() != View.VISIBLE), 5000));
        // Taken after loading, so the expected days and hours below are the ones the widgets have
        // just drawn.
        long now = System.currentTimeMillis();
        for (View v : views) {
            assertEquals(place(), Host.text(v, R.id.widget_place));
        }
        // The tick redraws the five widgets that show a clock; the daily and hourly ones show days and hours.
        for (int i = 0; i < 5; i++) {
            ((TextView) views[i].findViewById(R.id.widget_time)).setText("");
        }
        for (int i = 0; i < 5; i++) {
            // Daily cells start with today: cell i holds the weekday of now plus i days in Hanoi,
            // for example Mon, Tue, Wed, Thu, Fri.
            assertEquals(hanoi("EEE", now + i * 24 * HOUR), Host.text(views[5], cells[i]));
            // Hourly cells start at the current hour. now - now % HOUR cuts the time down to the
            // hour in UTC, which is also the Hanoi hour because Hanoi's offset is a whole number
            // of hours. So 10:42 gives 10:00, then 11:00 and so on.
            assertEquals(hanoi("h:mm a", now - now % HOUR + i * HOUR), Host.text(views[6], cells[i]));
        }

        // Formatting the clock both before and after the tick lets the check pass when a minute
        // turns in between.
        String before = hanoi("h:mm a", System.currentTimeMillis());
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.pump(() -> false, 100);
        String after = hanoi("h:mm a", System.currentTimeMillis());
        for (int i = 0; i < 5; i++) {
            String time = Host.text(views[i], R.id.widget_time);
            // The clocks were blanked above, so an empty text here means the tick did not redraw
            // that widget.
            assertTrue(time, time.equals(before) || time.equals(after));
        }

        // The refresh control: the widgets show loading, then the reloaded weather.
        assertTrue(host.homeCache().delete());
        // The refresh control of one widget reloads the home weather for all seven.
        views[0].findViewById(R.id.widget_refresh).performClick();
        host.serve();
        // Checked right after serve and before any pump, while every widget still shows the
        // loading text.
        assertTrue(Arrays.stream(views).allMatch(v -> host.app.getString(R.string.widget_loading)
                .equals(Host.text(v, R.id.widget_loading)) && v.findViewById(R.id.widget_loading).getVisibility() == View.VISIBLE));
        assertTrue(host.pump(() -> host.homeCache().exists() && Arrays.stream(views).allMatch(
                v -> v.findViewById(R.id.widget_loading).getVisibility() != View.VISIBLE), 10000));

        // °C chosen on the Units screen: every widget shows it once Back returns to the main screen.
        click(activity, R.id.nav_unit_setting);
        // The Units screen is now the fragment in layout_main, and the first child of its
        // temperature switch picks °C.
        View units = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main).getView();
        ((ViewGroup) units.findViewById(R.id.switch_temperature)).getChildAt(0).performClick();
        // Back returns to the main screen, and that is when the new unit reaches the page and the
        // widgets.
        activity.onBackPressed();
        assertTrue(host.pump(() -> temperature().endsWith("°C") && Arrays.stream(views).allMatch(
                v -> temperature().equals(Host.text(v, R.id.widget_temp))), 5000));
        // The daily cell shows max then min on two lines, each a whole number that may be
        // negative, followed by °C, for example 31°C above 24°C.
        assertTrue(Host.text(views[5], R.id.widget_cell_temp1).matches("-?\\d+°C\n-?\\d+°C"));
        // The hourly cell holds a single temperature in the same form.
        assertTrue(Host.text(views[6], R.id.widget_cell_temp1).matches("-?\\d+°C"));
    }

    /** Clicks, then lets the main looper run what the click posted. */
    private void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        host.pump(() -> true, 0);
    }

    private Intent clickNav(int id) {
        click(activity, id);
        // Returns the next activity start the shadow recorded and takes it off the list, so each
        // call sees the intent from its own click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerLinksStartStoreShareAndMailIntents() throws Exception {
        start();
        String pkg = activity.getPackageName();
        Intent rate = clickNav(R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // With no app for market links, rating opens a web address whose id parameter is the
        // package name.
        assertTrue(rate.getDataString().startsWith("https://"));
        assertEquals(pkg, rate.getData().getQueryParameter("id"));
        Intent more = clickNav(R.id.nav_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertNotNull(more.getData().getQueryParameter("id"));
        // More apps points at a store listing with an id, but never this app's own id.
        assertNotEquals(pkg, more.getData().getQueryParameter("id"));

        Intent share = clickNav(R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with this app's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + pkg));
        Intent mail = clickNav(R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // With a store app on the device, rating opens it.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName store = new ComponentName("store.app", "store.app.Store");
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(store, filter);
        // Rating now uses the market scheme, with the package name as id.
        assertEquals("market://details?id=" + pkg, clickNav(R.id.nav_rate).getDataString());
    }

    private static void assertAds(MainActivity a, boolean shown) {
        ViewGroup banner = a.findViewById(R.id.fl_ad_banner);
        // Shown means the banner container is visible with exactly one child. Not shown holds when
        // either of those checks fails.
        assertEquals(shown, banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1);
        assertEquals(shown, a.findViewById(R.id.nav_pro_version).getVisibility() == View.VISIBLE);
    }

    private Dialog openPurchaseDialog() {
        click(activity, R.id.nav_pro_version);
        // The latest dialog is the purchase dialog that the pro-version entry has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void removeAdsPurchaseMakesUserPremiumForGood() throws Exception {
        start();
        Dialog dialog = openPurchaseDialog();
        dialog.findViewById(R.id.text_no_thank).performClick();
        assertFalse(dialog.isShowing());
        // No thanks stamps last_interval_time with the current time, so it must be less than a
        // minute old.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_interval_time", 0) < 60000);

        dialog = openPurchaseDialog();
        // Tapping the price starts a purchase that this test never completes, so the dialog
        // closes, the user stays unpaid and the ads remain.
        dialog.findViewById(R.id.text_price).performClick();
        host.pump(() -> false, 100);
        assertFalse(dialog.isShowing());
        // Neither the static flag nor the stored flag may be set.
        assertFalse(MyApplication.isPremium || prefs.getBoolean("is_premium", false));
        assertAds(activity, true);

        // buyRemoveAds returns whether the purchase went through, and the running activity drops
        // its ads at once.
        assertTrue(host.buyRemoveAds());
        assertTrue(prefs.getBoolean("is_premium", false));
        assertAds(activity, false);
        // After a restart the user is still premium from the stored flag, and the static flag is
        // set.
        assertAds(restart(), false);
        assertTrue(MyApplication.isPremium);
    }

    private static long purchaseDialogsShown() {
        // Counts every dialog shown so far that has a price view, which only the purchase dialog
        // has, across all restarts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.text_price) != null).count();
    }

    /** Whether this start of a returning user's main screen shows the purchase dialog. */
    private boolean startReminds() {
        long shown = purchaseDialogsShown();
        activity = restart();
        // True when this restart has shown at least one more purchase dialog.
        return purchaseDialogsShown() > shown;
    }

    @Test
    public void purchaseReminderEveryThirdStartAfter72HoursNeverForPremium() {
        // Only the device is set up and no server is started; each call to startReminds relaunches
        // the main screen.
        host.device("Hanoi");
        prefs.setBoolean("setup_unit_value", false);
        // 73 hours since the last reminder is past the 72-hour wait, and only the third start then
        // shows the dialog.
        prefs.setLong("last_interval_time", System.currentTimeMillis() - 73 * HOUR);
        assertFalse(startReminds());
        assertFalse(startReminds());
        assertTrue(startReminds());
        // The counter stands at 4 after these three starts.
        assertEquals(4, prefs.getInt("display_count", 0));
        // 71 hours is short of the wait: none of three starts shows the reminder, and the counter
        // does not move.
        prefs.setLong("last_interval_time", System.currentTimeMillis() - 71 * HOUR);
        for (int i = 0; i < 3; i++) {
            assertFalse(startReminds());
        }
        assertEquals(4, prefs.getInt("display_count", 0));
        // Past the wait again, but a premium user gets no reminder on any start.
        prefs.setLong("last_interval_time", System.currentTimeMillis() - 73 * HOUR);
        assertTrue(host.buyRemoveAds());
        for (int i = 0; i < 3; i++) {
            assertFalse(startReminds());
        }
    }

    private int interstitialsOnSubScreen(MainActivity a) {
        // Takes AdManager's shown count before and after opening the Units sub-screen.
        int shown = AdManager.getShownCount();
        click(a, R.id.nav_unit_setting);
        return AdManager.getShownCount() - shown;
    }

    @Test
    public void adsShowForUnpaidUserOnly() throws Exception {
        start();
        assertAds(activity, true);
        // An unpaid user sees one interstitial on entering a sub-screen.
        assertEquals(1, interstitialsOnSubScreen(activity));
        assertTrue(host.buyRemoveAds());
        // After buying, the restarted app shows no banner, no pro entry and no interstitial.
        MainActivity premium = restart();
        assertAds(premium, false);
        assertEquals(0, interstitialsOnSubScreen(premium));
    }
}
