/*
 * Supplies the fixed list of in-app product ids to query.
 */
package com.dallavan.weather.billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app skus the app sells: the remove-ads item and its undiscounted price reference.
 */
public final class BillingSkus {
    private BillingSkus() {
    }

    /**
     * Returns a new mutable list on each call, always in this order, so callers may change it.
     */
    public static List<String> getSkus() {
        return new ArrayList<>(Arrays.asList("com.top.weather.remove_ads", "com.top.weather.remove_ads.def"));
    }
}
