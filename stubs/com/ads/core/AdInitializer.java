/* Stand-in for the ad library's start-up call; no ad network here, it only records the call. */
package com.ads.core;

import android.content.Context;

public final class AdInitializer {
    private static boolean initialized;

    private AdInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
