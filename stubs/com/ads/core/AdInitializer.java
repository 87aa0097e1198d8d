/* Stand-in for the ad library's start-up call; there is no ad network here, so it does nothing. */
package com.ads.core;

import android.content.Context;

public final class AdInitializer {

    private AdInitializer() {
    }

    public static void initialize(Context context) {
    }
}
