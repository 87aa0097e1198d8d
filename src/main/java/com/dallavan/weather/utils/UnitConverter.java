/*
 * Stateless static conversions that read the unit choices from PreferenceHelper on every call, so
 * a settings change applies to the next value formatted.
 */
package com.dallavan.weather.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Turns the library's metric values into the units chosen in the settings screens. The speed and
 * pressure preferences hold indexes into the label lists those screens show.
 */
public class UnitConverter {
    /**
     * Sentinel for an absent reading, compared exactly in toPreferredTemperature.
     */
    public static final int MISSING = -999;

    /**
     * Parallel to SPEED_FROM_KPH, as PRESSURE_UNITS is to PRESSURE_FROM_MBAR: one index picks both
     * the label and the factor.
     */
    private static final String[] SPEED_UNITS = {"kph", "mph", "km/h", "m/s", "knots", "ft/s"};
    private static final double[] SPEED_FROM_KPH = {1, 0.621371, 1, 1 / 3.6, 0.539957, 0.911344};
    private static final String[] PRESSURE_UNITS = {"mBar", "inHg", "psi", "bar", "mmHg"};
    private static final double[] PRESSURE_FROM_MBAR = {1, 0.0295300, 0.0145038, 0.001, 0.750062};

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    /**
     * Celsius in, the chosen unit out, rounded. The missing mark stays as it is.
     */
    public static int toPreferredTemperature(double celsius) {
        if (celsius == MISSING) {
            return MISSING;
        }
        // An unset is_celsius_unit means Fahrenheit: 20 °C becomes 68, and 21.6 becomes 70.88,
        // rounded to 71.
        double value = prefs().getBoolean("is_celsius_unit", false) ? celsius : celsius * 9 / 5 + 32;
        return (int) Math.round(value);
    }

    public static String getTemperatureUnitLabel(Context context) {
        return prefs().getBoolean("is_celsius_unit", false) ? "°C" : "°F";
    }

    public static String formatDistance(double km) {
        if (prefs().getBoolean("is_km_unit", false)) {
            return format(km, "km");
        }
        // Miles by default: 10 km gives 6.21371, shown as 6.2 mi.
        return format(km * 0.621371, "mi");
    }

    public static String formatWindSpeed(double kph) {
        int unit = prefs().getInt("speed_unit", 2);
        // Default index 2 is km/h; with index 3, 36 kph times 1/3.6 gives 10 m/s.
        return format(kph * SPEED_FROM_KPH[unit], SPEED_UNITS[unit]);
    }

    public static String formatPressure(double mbar) {
        int unit = prefs().getInt("pressure_unit", 0);
        // Example: 1013 mBar at index 1 gives 29.914, shown as 29.91 inHg.
        double value = mbar * PRESSURE_FROM_MBAR[unit];
        // Two decimals keep inHg, psi and bar readable; mBar and mmHg are whole numbers.
        String number = unit == 0 || unit == 4 ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.2f", value);
        return number + " " + PRESSURE_UNITS[unit];
    }

    public static String formatPrecipitation(double mm) {
        if (prefs().getBoolean("is_mm_unit", false)) {
            return format(mm, "mm");
        }
        // Example: 10 mm gives 0.39 in.
        return String.format(Locale.US, "%.2f in", mm / 25.4);
    }

    private static String format(double value, String unit) {
        // Locale.US keeps a dot as the separator, so stripping .0 drops a zero decimal: 12.0 gives
        // 12, and 12.34 gives 12.3.
        return String.format(Locale.US, "%.1f", value).replace(".0", "") + " " + unit;
    }
}
