/*
 * Stand-in for the ad library's interstitial manager. No network: load() marks an ad ready, show()
 * on a ready ad shows a short toast in its place, counts it and reloads when auto-load is on.
 */
package com.ads.core;

import android.content.Context;
import android.widget.Toast;

public class AdManager {
    private static int shownCount;

    private final Context context;
    private String adUnitId;
    private boolean autoLoad;
    private boolean loaded;

    public AdManager(Context context) {
        this.context = context;
    }

    public AdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdManager setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    /** Without an ad unit id there is nothing to load. */
    public void load() {
        loaded = adUnitId != null;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        Toast.makeText(context, "An ad would show here", Toast.LENGTH_SHORT).show();
        if (autoLoad) {
            load();
        }
    }

    /** How many interstitials have been shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }
}
