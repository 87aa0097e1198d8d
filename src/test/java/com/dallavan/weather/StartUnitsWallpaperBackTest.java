/*
 * Tests first-run unit setup, unit changes on a loaded page, the unit converter's rules, wallpaper
 * choice and the back button. Each test gets a fresh server and a device placed in Hanoi. start()
 * sets the setup flag before launch, because that flag decides whether the setup screen or the
 * main screen appears. Checks read a page's texts, its hourly rows and the chart's drawn text, and
 * compare numbers pulled out by unit before and after a change. Persistence is checked by
 * destroying the activity and launching a new one on the same preferences and files.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.SetupUnitValueFragment;
import com.dallavan.weather.ui.UnitSettingFragment;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.utils.UnitConverter;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartUnitsWallpaperBackTest {
    private Host host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Before each test: the server on the sample data, permissions and GPS on, and a geocoder
        // naming Hanoi.
        host = new Host().startServer(Host.SAMPLE_DATA).device("Hanoi");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private void click(View v) {
        v.performClick();
        // Every click is followed by about 60 ms of pumping, so async work it started can land.
        host.pump(() -> false, 60);
    }

    /** Draws frames on the paused clock, as the display would, so the drawer's slide runs its course. */
    private void frames() {
        // 40 frames of 20 ms each move the paused clock 800 ms in all.
        for (int i = 0; i < 40; i++) {
            activity.getWindow().getDecorView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void tap(View root, int toggle, int position) {
        // The position is the index of a toggle in its group, and the app stores that index:
        // pressure position 4 stores pressure_unit 4.
        click(((ViewGroup) root.findViewById(toggle)).getChildAt(position));
    }

    private ActivityController<MainActivity> start(boolean setupDone) {
        // The flag set to true makes launch show the setup screen; false goes straight to the main
        // screen.
        prefs().setBoolean("setup_unit_value", !setupDone);
        ActivityController<MainActivity> controller = host.launch();
        activity = controller.get();
        return controller;
    }

    private View loadedPage() {
        start(true);
        host.giveLocation(21.03, 105.85);
        ViewPager pager = view(R.id.view_pager);
        // Loaded means a page exists, its daily list has rows and the loading overlay is hidden,
        // waiting up to 15 s.
        assertTrue(host.pump(() -> pager.getChildCount() > 0
                && ((ViewGroup) pager.getChildAt(0).findViewById(R.id.rv_daily)).getChildCount() > 0
                && view(R.id.layout_loading).getVisibility() != View.VISIBLE, 15000));
        return pager.getChildAt(0);
    }

    /** The page's unit-bound texts: current values, hourly rows and the daily chart's values. */
    private List<String> shown(View page) {
        // Lets pending re-renders land before anything is read.
        host.pump(() -> false, 60);
        List<String> texts = new ArrayList<>();
        texts.add(Host.text(page, R.id.text_temperature) + Host.text(page, R.id.text_temp_unit));
        for (int id : new int[]{R.id.text_wind, R.id.text_pressure, R.id.text_visibility}) {
            texts.add(Host.text(page, id));
        }
        texts.addAll(Host.rows(page.findViewById(R.id.rv_hourly)));
        // The chart only draws its values, so a Canvas that records drawText calls is how the test
        // reads them.
        page.findViewById(R.id.daily_chart).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static List<Double> values(List<String> texts, String unit) {
        List<Double> out = new ArrayList<>();
        // Matches a number, an optional space, then the unit not followed by a word character or
        // slash, so "°" skips "22°C" and "km" skips "km/h"; values come back in order of
        // appearance.
        Matcher m = Pattern.compile("(-?\\d+(?:\\.\\d+)?) ?" + Pattern.quote(unit) + "(?![\\w/])")
                .matcher(String.join("\n", texts));
        while (m.find()) {
            out.add(Double.parseDouble(m.group(1)));
        }
        return out;
    }

    @Test
    public void firstRunSetupStoresUnitsThenMainScreenAndSecondStartSkipsIt() {
        ActivityController<MainActivity> first = start(false);
        assertTrue(screen() instanceof SetupUnitValueFragment);
        View setup = screen().getView();
        tap(setup, R.id.switch_temperature, 0);
        tap(setup, R.id.switch_time_format, 1);
        tap(setup, R.id.switch_pressure, 4);
        // Positions 0, 1 and 4 store Celsius, 24-hour time and pressure unit 4 at tap time, before
        // Next is pressed.
        assertTrue(prefs().getBoolean("is_celsius_unit", false));
        assertTrue(prefs().getBoolean("is_24h_format", false));
        assertEquals(4, prefs().getInt("pressure_unit", 0));
        click(view(R.id.btn_next));
        assertTrue(screen() instanceof MainFragment);
        // The Next button goes away with the setup screen.
        assertNull(view(R.id.btn_next));
        // The drawer's temperature switch shows the stored Celsius choice at position 0.
        assertEquals(0, ((ToggleSwitch) view(R.id.switch_temperature)).getCheckedTogglePosition());
        first.pause().stop().destroy();

        // The new activity skips setup because the stored flag says it is done.
        activity = host.launch().get();
        assertTrue(screen() instanceof MainFragment);
        assertNull(view(R.id.btn_next));
    }

    @Test
    public void unitSettingsAndDrawerToggleReRenderLoadedPage() {
        View page = loadedPage();
        List<String> before = shown(page);
        click(view(R.id.btn_nav));
        click(view(R.id.nav_unit_setting));
        assertTrue(screen() instanceof UnitSettingFragment);
        View settings = screen().getView();
        tap(settings, R.id.switch_temperature, 0);
        tap(settings, R.id.switch_distance, 0);
        // Speed 3 is m/s and pressure 1 is inHg, the same indexes unitConverterRules checks.
        tap(settings, R.id.switch_speed, 3);
        tap(settings, R.id.switch_pressure, 1);
        tap(settings, R.id.switch_precipitation, 0);
        ViewGroup toolbar = settings.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's ImageButton is its navigation button, and clicking it returns to the
            // main screen.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        assertTrue(screen() instanceof MainFragment);
        List<String> after = shown(page);
        assertTrue(after.get(0), after.get(0).endsWith("°C"));
        // Each value in the old unit (°F, km/h, mBar, mi, in) against the new one: a * old + b, within rounding.
        String[] from = {"°", "km/h", "mBar", "mi", "in"};
        String[] to = {"°", "m/s", "inHg", "km", "mm"};
        double[][] rule = {{1 / 1.8, -32 / 1.8, 0.9}, {1 / 3.6, 0, 0.1}, {0.02953, 0, 0.03},
                {1 / 0.621371, 0, 0.15}, {25.4, 0, 0.2}};
        // Example for temperature: 50 °F gives 50 / 1.8 - 32 / 1.8 = 10 °C, allowed to be off by
        // 0.9 for rounding to whole degrees.
        for (int u = 0; u < from.length; u++) {
            List<Double> old = values(before, from[u]);
            List<Double> now = values(after, to[u]);
            // More than 20 temperature values and at least one of each other unit, so the check
            // cannot pass on empty lists.
            assertTrue(before + "", old.size() > (u == 0 ? 20 : 0));
            // Equal counts let old and new values pair up by order.
            assertEquals(after + "", old.size(), now.size());
            for (int i = 0; i < old.size(); i++) {
                assertEquals(after + "", old.get(i) * rule[u][0] + rule[u][1], now.get(i), rule[u][2]);
            }
        }

        // Switches back to °F from the drawer's own switch: temperatures must then match the first
        // rendering exactly, and speeds stay in m/s.
        tap(view(R.id.drawer_layout), R.id.switch_temperature, 1);
        List<String> back = shown(page);
        assertTrue(back.get(0), back.get(0).endsWith("°F"));
        assertEquals(values(before, "°"), values(back, "°"));
        assertEquals(values(after, "m/s"), values(back, "m/s"));
    }

    @Test
    public void unitConverterRules() {
        // The defaults are Fahrenheit, miles and inches: 21.5 °C is 70.7 °F, which rounds to 71.
        assertEquals(71, UnitConverter.toPreferredTemperature(21.5));
        assertEquals(-40, UnitConverter.toPreferredTemperature(-40));
        // -999 comes back unchanged under both temperature units.
        assertEquals(-999, UnitConverter.toPreferredTemperature(-999));
        assertEquals("°F", UnitConverter.getTemperatureUnitLabel(host.app));
        // 10 km is 6.2 mi, and 0.4 mm is 0.0157 in, shown as 0.02.
        assertEquals("6.2 mi", UnitConverter.formatDistance(10));
        assertEquals("0.02 in", UnitConverter.formatPrecipitation(0.4));
        prefs().setBoolean("is_celsius_unit", true);
        prefs().setBoolean("is_km_unit", true);
        prefs().setBoolean("is_mm_unit", true);
        // In Celsius, 21.6 rounds to 22 and -2.6 rounds to -3.
        assertEquals(22, UnitConverter.toPreferredTemperature(21.6));
        assertEquals(-3, UnitConverter.toPreferredTemperature(-2.6));
        assertEquals(-999, UnitConverter.toPreferredTemperature(-999));
        assertEquals("°C", UnitConverter.getTemperatureUnitLabel(host.app));
        assertEquals("10 km", UnitConverter.formatDistance(10));
        assertEquals("0.4 mm", UnitConverter.formatPrecipitation(0.4));
        // Each speed_unit index for the same 36 km/h: index 3 gives 36 / 3.6 = 10 m/s.
        String[] speeds = {"36 kph", "22.4 mph", "36 km/h", "10 m/s", "19.4 knots", "32.8 ft/s"};
        for (int i = 0; i < speeds.length; i++) {
            prefs().setInt("speed_unit", i);
            assertEquals(speeds[i], UnitConverter.formatWindSpeed(36));
        }
        // Each pressure_unit index for 1013.25 mBar; index 1 is inHg and index 4 is mmHg, as the
        // settings tests use.
        String[] pressures = {"1013 mBar", "29.92 inHg", "14.70 psi", "1.01 bar", "760 mmHg"};
        for (int i = 0; i < pressures.length; i++) {
            prefs().setInt("pressure_unit", i);
            assertEquals(pressures[i], UnitConverter.formatPressure(1013.25));
        }
    }

    private Dialog wallpaperDialog() {
        click(view(R.id.btn_nav));
        click(view(R.id.nav_change_wallpaper));
        return ShadowDialog.getLatestDialog();
    }

    private void assertCustomWallpaper() {
        ImageView wall = view(R.id.iv_wallpaper);
        assertEquals(View.VISIBLE, wall.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) wall.getDrawable()).getBitmap();
        assertEquals(4, bitmap.getWidth());
        // A width of 4 and a red pixel show that the image decoded from the picked file is on
        // screen, not a preset.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    /**
     * Native graphics mode, so the PNG keeps real pixels through compress and decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperPresetNoneAndCustomImageSurviveRestart() throws Exception {
        ActivityController<MainActivity> first = start(true);
        ImageView wall = view(R.id.iv_wallpaper);
        assertEquals(View.GONE, wall.getVisibility());
        // Grid child 3 is wallpaper3, compared by its drawable's shared constant state.
        click(((ViewGroup) wallpaperDialog().findViewById(R.id.grid_wallpapers)).getChildAt(3));
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertSame(activity.getDrawable(R.drawable.wallpaper3).getConstantState(), wall.getDrawable().getConstantState());
        // Choosing none hides the wallpaper view.
        click(wallpaperDialog().findViewById(R.id.btn_wallpaper_none));
        assertEquals(View.GONE, wall.getVisibility());

        click(wallpaperDialog().findViewById(R.id.btn_wallpaper_custom));
        // Custom opens a content picker, and the test answers it with a 4×4 red PNG written to the
        // cache dir.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        host.pump(() -> false, 60);
        assertCustomWallpaper();
        first.pause().stop().destroy();

        // After the restart, the custom image is restored from what the app stored.
        activity = host.launch().get();
        assertCustomWallpaper();
    }

    @Test
    public void backClosesDrawerThenSubScreenThenExitDialogFinishes() {
        start(true);
        DrawerLayout drawer = view(R.id.drawer_layout);
        click(view(R.id.btn_nav));
        // The drawer animates, so frames() runs its slide to completion before the check.
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back closes the drawer and shows no exit dialog.
        activity.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        click(view(R.id.nav_unit_setting));
        assertTrue(screen() instanceof UnitSettingFragment);
        // From a sub-screen, back returns to the main screen without finishing.
        activity.onBackPressed();
        host.pump(() -> false, 60);
        assertTrue(screen() instanceof MainFragment);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // On the main screen, back asks whether to exit, and only confirming finishes the
        // activity.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
