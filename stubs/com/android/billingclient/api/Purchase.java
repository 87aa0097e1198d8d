/* Stand-in for Play billing's Purchase: c() is the sku, e() the purchase token. */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String token;

    /**
     * Takes sku and token directly; the Play Purchase is built from purchase JSON and a signature.
     */
    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String c() {
        return sku;
    }

    public String e() {
        return token;
    }
}
