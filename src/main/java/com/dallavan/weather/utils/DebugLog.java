/*
 * Static wrappers over android.util.Log at error and info level, passing tag and message through
 * unchanged.
 */
package com.dallavan.weather.utils;

import android.util.Log;

/**
 * Tagged logging for the app's own traces.
 */
public class DebugLog {

    public static void logErrorTagged(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInfoTagged(String tag, String message) {
        Log.i(tag, message);
    }
}
