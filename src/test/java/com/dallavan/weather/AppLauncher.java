/*
 * Drives one full first launch through Host and prints what the main screen ends up showing. It
 * starts the data server and the device, launches MainActivity, and clicks through the unit setup
 * screen if it appears. It then feeds a position and waits for the first weather page to load.
 * Finally it prints the header, the current conditions, and the hourly and daily rows, and saves a
 * PNG of the whole window. Every printed line starts with "APP", and Host is stopped whatever
 * happens.
 */
package com.dallavan.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.weather.ui.MainActivity;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a new user would, under Robolectric as its host, and prints the main screen:
 * mvn -B test -Dtest=AppLauncher [-Dweather.data=...] [-Dweather.lat=.. -Dweather.lon=.. -Dweather.town=..]
 * The host's part only: the weather server stand-in on its data, location permission, a position
 * and its town from the geocoder, the service started and bound, the loopers idled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The weather.data and weather.town system properties replace the sample data and Hanoi;
        // weather.lat and weather.lon below are decimal degrees.
        Host host = new Host().startServer(System.getProperty("weather.data", Host.SAMPLE_DATA))
                .device(System.getProperty("weather.town", "Hanoi"));
        try {
            MainActivity activity = host.launch().get();
            View next = activity.findViewById(R.id.btn_next);
            // The Next button exists only while the unit setup screen is up, which a returning
            // user never sees.
            if (next != null) {
                System.out.println("APP first run: the unit setup screen; pressing Next");
                next.performClick();
                // The condition never holds, so this only lets the loopers run for 300 ms while
                // the main screen replaces the setup screen.
                host.pump(() -> false, 300);
            }
            host.giveLocation(Double.parseDouble(System.getProperty("weather.lat", "21.03")),
                    Double.parseDouble(System.getProperty("weather.lon", "105.85")));
            ViewPager pager = activity.findViewById(R.id.view_pager);
            // Loaded means three things: the first page exists, its daily list has rows, and the
            // loading layout is hidden. The result is only printed, so a 15000 ms timeout still
            // leads to the dump and the screenshot below.
            boolean loaded = host.pump(() -> pager.getChildCount() > 0
                    && ((ViewGroup) pager.getChildAt(0).findViewById(R.id.rv_daily)).getChildCount() > 0
                    && activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE, 15000);
            View page = pager.getChildAt(0);
            System.out.println("APP weather loaded: " + loaded);
            System.out.println("APP place: " + Host.text(activity.getWindow().getDecorView(), R.id.text_location));
            System.out.println("APP now: " + Host.text(page, R.id.text_temperature) + Host.text(page, R.id.text_temp_unit)
                    + ", " + Host.text(page, R.id.text_weather) + ", " + Host.text(page, R.id.text_temp_max_min)
                    + ", " + Host.text(page, R.id.text_date) + " " + Host.text(page, R.id.text_time)
                    + " " + Host.text(page, R.id.text_am_pm));
            System.out.println("APP " + Host.text(page, R.id.text_wind) + "; pressure " + Host.text(page, R.id.text_pressure)
                    + "; humidity " + Host.text(page, R.id.text_humidity) + "; visibility " + Host.text(page, R.id.text_visibility));
            for (String row : Host.rows(page.findViewById(R.id.rv_hourly))) {
                System.out.println("APP hourly: " + row);
            }
            for (String row : Host.rows(page.findViewById(R.id.rv_daily))) {
                System.out.println("APP daily: " + row);
            }
            View decor = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/main.png");
            // Creates target/screenshots on the first run; when the folder already exists, mkdirs
            // returns false and that is ignored.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("APP screenshot: " + png.getAbsolutePath());
        } finally {
            // Sits in finally so Host is stopped even when a wait, a lookup or the file write
            // throws.
            host.stop();
        }
    }
}
