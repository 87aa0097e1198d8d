/* Stand-in for Play billing's SkuDetails: a() is the sku, c() the price text. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Takes sku and price directly; the Play SkuDetails is built from a JSON string.
     */
    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String a() {
        return sku;
    }

    public String c() {
        return price;
    }
}
