/*
 * Runs the saved-places and details flows end to end against the sample server, with home always
 * named Hanoi. start() writes a places list to the app's files before launch, so the app loads it
 * as if an earlier run had saved it. It then gives a position and waits for the home page. Every
 * interaction goes through click, tap or back, which idle once and re-read the top fragment.
 * Checks that depend on loading wait in host.pump before asserting, and pages are compared against
 * the conditions cached on disk for each place key.
 */
package com.dallavan.weather;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.bstech.weatherlib.utils.DataUtils;
import com.bstech.weatherlib.utils.WeatherApi;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.utils.UnitConverter;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Managing saved places, search and add, the next hours, daily details, a day's hours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PlacesAndDetailsTest {
    /**
     * HOUR is the pattern the details rows are expected in, always formatted with Locale.US.
     */
    private static final String LONDON = "London, United Kingdom", SYDNEY = "Sydney, Australia",
            NEW_YORK = "New York, United States", HOUR = "h:mm a EEE, MMM dd";
    /**
     * Expected dates and hours are computed in this zone, because home is Hanoi.
     */
    private static final ZoneId HANOI = ZoneId.of("Asia/Ho_Chi_Minh");
    private final Host host = new Host();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Clears the recorded purchase, so premium does not carry into the next test.
        BillingClient.resetForTest();
        host.stop();
    }

    /** Home at Hanoi, with these places saved by an earlier run. */
    private void start(String... saved) throws Exception {
        host.startServer(Host.SAMPLE_DATA).device("Hanoi");
        // False skips the unit setup screen, so launch lands on the main screen.
        PreferenceHelper.getInstance().setBoolean("setup_unit_value", false);
        JSONArray list = new JSONArray();
        for (String address : saved) {
            // The key is the name before the first comma, lower-cased with spaces turned into
            // hyphens: "New York, United States" gives new-york. The same key names the place's
            // cache files, which conditions() reads.
            String key = address.split(",")[0].toLowerCase(Locale.ROOT).replace(' ', '-');
            list.put(new JSONObject().put("location_key", key).put("location_address", address).put("location_listener_key", key));
        }
        // Written before launch, so the app finds the list at startup.
        DataUtils.writeFile(new File(host.app.getFilesDir(), "location_list.json"), list.toString());
        launch();
        // The position comes only after launch, and any position resolves to Hanoi.
        host.giveLocation(21.03, 105.85);
        assertShows(0, "hanoi");
    }

    private void launch() {
        controller = host.launch();
        activity = controller.get();
    }

    private void idle() {
        // A single pass: serve intents, idle the main looper, then return at once.
        host.pump(() -> true, 0);
    }

    private View top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main).getView();
    }

    private View click(View root, int id) {
        // Returns the top fragment's view after idling, because the click may have replaced that
        // fragment.
        root.findViewById(id).performClick();
        idle();
        return top();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private void tap(RecyclerView list, int row, int id) {
        // The row must already be laid out for its holder to exist; id 0 taps the row itself, not
        // a child view.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        idle();
    }

    private MainFragment main() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        return null;
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.view_pager);
    }

    private View openManage() {
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.btn_nav);
        return click(screen, R.id.nav_manager_location);
    }

    /** Each row of a list as its adapter binds it: the texts of the given views. */
    private static List<String> rows(RecyclerView list, int... ids) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder bound off screen, so rows that are not laid out
            // are read too and scrolling does not matter.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Texts are joined by one space, and a missing view contributes null.
                row.append(row.length() > 0 ? " " : "").append(Host.text(holder.itemView, id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private void assertRows(List<String> want, RecyclerView list, int... ids) {
        // Waits up to 15 s for the rows to match; if they never do, the assert then reports the
        // difference.
        host.pump(() -> want.equals(rows(list, ids)), 15000);
        assertEquals(want, rows(list, ids));
    }

    /** The details screen lists n steps from first, in Hanoi's zone, as the pattern writes them. */
    private void assertDetails(ZonedDateTime first, int n, ChronoUnit step, String pattern) {
        List<String> want = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Example: first at today 00:00 with n 24 and HOURS gives 00:00 through 23:00 of
            // today.
            want.add(first.plus(i, step).format(DateTimeFormatter.ofPattern(pattern, Locale.US)));
        }
        assertRows(want, top().findViewById(R.id.rv_hourly), R.id.text_item_title, R.id.text_item_subtitle);
    }

    private String title() {
        return ((Toolbar) top().findViewById(R.id.toolbar)).getTitle().toString();
    }

    private File cache(String name) {
        return new File(WeatherApi.getCacheDir(host.app), name);
    }

    private static String shown(View page) {
        return Host.text(page, R.id.text_temperature) + Host.text(page, R.id.text_humidity) + Host.text(page, R.id.text_weather);
    }

    /** The conditions cached for the place's key, as a page shows them. */
    private String conditions(String key) {
        try {
            JSONObject o = new JSONObject(DataUtils.readFile(cache(key + "_current.json")));
            // Built to match shown(): the converted temperature, then humidity with %, then the
            // description, all concatenated.
            return UnitConverter.toPreferredTemperature(o.getDouble("temperature")) + "" + o.getInt("humidity") + "%"
                    + o.getString("description");
        } catch (Exception e) {
            // A missing or unreadable cache gives none, which no page shows, so the waits go on
            // until the cache is written.
            return "none";
        }
    }

    private void assertShows(int page, String key) {
        // Jumps without smooth scrolling, then waits until the page fragment exists and shows the
        // cached values.
        pager().setCurrentItem(page, false);
        host.pump(() -> main().getCurrentFragment() != null
                && conditions(key).equals(shown(main().getCurrentFragment().getView())), 15000);
        assertEquals("page " + page, conditions(key), shown(main().getCurrentFragment().getView()));
    }

    @Test
    public void searchAddsPlaceAsItsOwnPage() throws Exception {
        start();
        View manage = openManage();
        View search = click(manage, R.id.ll_add_location);
        SearchView query = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.rv_location);
        query.setQuery("lon", false);
        assertRows(asList(LONDON), results, R.id.text_item_place);
        // An empty query clears the results.
        query.setQuery("", false);
        assertRows(asList(), results, R.id.text_item_place);
        query.setQuery("lon", false);
        assertRows(asList(LONDON), results, R.id.text_item_place);
        tap(results, 0, 0);
        // Picking a result returns to the same manage view instance, which now lists the place.
        assertSame(manage, top());
        assertEquals(asList(LONDON), rows(manage.findViewById(R.id.rv_location), R.id.text_item_place));
        back();
        // Home plus London.
        assertEquals(2, pager().getAdapter().getCount());
        assertShows(1, "london");
        assertShows(0, "hanoi");
    }

    @Test
    public void manageListSelectsDeletesAndSurvivesRestart() throws Exception {
        start(LONDON, SYDNEY, NEW_YORK);
        assertShows(1, "london");
        assertShows(2, "sydney");
        assertShows(3, "new-york");
        pager().setCurrentItem(0);
        View manage = openManage();
        RecyclerView list = manage.findViewById(R.id.rv_location);
        // Only saved places are listed; home is shown apart, with the name the geocoder gave.
        assertEquals(asList(LONDON, SYDNEY, NEW_YORK), rows(list, R.id.text_item_place));
        assertEquals("Hanoi", Host.text(manage, R.id.text_cur_location));
        tap(list, 1, 0);
        assertNotEquals(manage, top());
        // Row 1 is Sydney, which is page 2 because home takes page 0.
        assertEquals(2, pager().getCurrentItem());
        assertEquals(SYDNEY, Host.text(activity.getWindow().getDecorView(), R.id.text_location));

        manage = openManage();
        list = manage.findViewById(R.id.rv_location);
        tap(list, 1, R.id.text_item_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is removed until the dialog is confirmed.
        assertEquals(3, rows(list, R.id.text_item_place).size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList(LONDON, NEW_YORK), rows(list, R.id.text_item_place));
        // Deleting removes all three cache files of that place and leaves those of the others.
        for (String suffix : new String[]{"_current.json", "_hourly.json", "_daily.json"}) {
            assertFalse(cache("sydney" + suffix).exists());
            assertTrue(cache("london" + suffix).exists());
        }
        back();
        assertEquals(3, pager().getAdapter().getCount());
        // Sydney was on page 2; with it gone, the pager stands on page 1.
        assertEquals(1, pager().getCurrentItem());
        assertShows(1, "london");
        assertShows(2, "new-york");

        // A full teardown and a new activity: the remaining places come back from what was saved.
        controller.pause().stop().destroy();
        launch();
        assertEquals(3, pager().getAdapter().getCount());
        assertShows(0, "hanoi");
        assertShows(1, "london");
        assertShows(2, "new-york");
    }

    @Test
    public void searchIgnoresStaleResultsNoNetworkAndSavedPlaces() throws Exception {
        start(LONDON);
        View manage = openManage();
        View search = click(manage, R.id.ll_add_location);
        SearchView query = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.rv_location);
        query.setQuery("syd", false);
        assertRows(asList(SYDNEY), results, R.id.text_item_place);
        query.setQuery("lon", false);
        // The "lon" query is replaced by an empty one before its results arrive, and no results
        // may appear within 1 s.
        query.setQuery("", false);
        assertFalse(host.pump(() -> results.getAdapter().getItemCount() > 0, 1000));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the search shows a toast instead of results.
        shadowOf(cm).setActiveNetworkInfo(null);
        query.setQuery("new", false);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // The real network info is restored before the next query.
        shadowOf(cm).setActiveNetworkInfo(network);

        query.setQuery("lon", false);
        assertRows(asList(LONDON), results, R.id.text_item_place);
        tap(results, 0, 0);
        // London is already saved, so adding it again still leaves one row and one extra page.
        assertEquals(asList(LONDON), rows(manage.findViewById(R.id.rv_location), R.id.text_item_place));
        back();
        assertEquals(2, pager().getAdapter().getCount());
    }

    @Test
    public void next24HoursFromCurrentHourInPlaceZone() throws Exception {
        start();
        // Expected hours start at the current hour in Hanoi, truncated: 14:37 gives 14:00.
        ZonedDateTime hour = ZonedDateTime.now(HANOI).truncatedTo(ChronoUnit.HOURS);
        click(main().getCurrentFragment().getView(), R.id.next_24_hours);
        assertDetails(hour, 24, ChronoUnit.HOURS, HOUR);
        back();
        // With premium, the same button lists 72 hours instead of 24, under a new title.
        assertTrue(host.buyRemoveAds());
        click(main().getCurrentFragment().getView(), R.id.next_24_hours);
        assertEquals("Next 72 hours", title());
        assertDetails(hour, 72, ChronoUnit.HOURS, HOUR);
    }

    @Test
    public void dailyDetailsFromToday() throws Exception {
        start();
        ZonedDateTime today = ZonedDateTime.now(HANOI).truncatedTo(ChronoUnit.DAYS);
        click(main().getCurrentFragment().getView(), R.id.next_10_days);
        // Before premium, 15 days from today; after it, 25.
        assertDetails(today, 15, ChronoUnit.DAYS, "EEEE MMM dd");
        back();
        assertTrue(host.buyRemoveAds());
        click(main().getCurrentFragment().getView(), R.id.next_10_days);
        assertEquals("Next 25 days", title());
        assertDetails(today, 25, ChronoUnit.DAYS, "EEEE MMM dd");
    }

    @Test
    public void tappedDayListsItsHoursAndTodayItsPastHours() throws Exception {
        start();
        ZonedDateTime today = ZonedDateTime.now(HANOI).truncatedTo(ChronoUnit.DAYS);
        RecyclerView days = main().getCurrentFragment().getView().findViewById(R.id.rv_daily);
        // Row 1 is tomorrow: its title is the date, and its hours run from 00:00 to 23:00.
        tap(days, 1, 0);
        assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US)), title());
        assertDetails(today.plusDays(1), 24, ChronoUnit.HOURS, HOUR);
        back();
        // Today also starts at midnight, so the hours already past are listed.
        tap(days, 0, 0);
        assertEquals("Today", title());
        assertDetails(today, 24, ChronoUnit.HOURS, HOUR);
    }
}
