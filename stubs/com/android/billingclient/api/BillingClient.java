/*
 * Stand-in for Play billing's client. There is no store here, so it answers unpaid: it connects,
 * has no catalogue, and a purchase flow never buys. The only purchases it knows are the ones a
 * test records with recordPurchaseForTest. Answers come on the main thread while connected.
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ConnectionListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    /** In-app purchases recorded by tests, owned until consumed. */
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> liveClients = new ArrayList<>();
    private static int tokenCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    /**
     * Built straight from the purchase listener; the Play client is built with
     * BillingClient.newBuilder(context).setListener(...).build().
     */
    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test only: records an owned in-app purchase of sku and delivers it to the purchase listener
     * of every connected client. Returns its token.
     */
    public static String recordPurchaseForTest(String sku) {
        final Purchase purchase = new Purchase(sku, "test-token-" + (++tokenCount));
        purchases.add(purchase);
        for (final BillingClient client : new ArrayList<>(liveClients)) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                }
            });
        }
        return purchase.e();
    }

    /** Test only: forgets every recorded purchase and connected client. */
    public static void resetForTest() {
        purchases.clear();
        liveClients.clear();
    }

    /**
     * Setup always reports OK here, and no disconnect is ever reported; the Play client can report
     * a failed setup and tells of a lost service.
     */
    public void startConnection(final ConnectionListener connectionListener) {
        connected = true;
        if (!liveClients.contains(this)) {
            liveClients.add(this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                connectionListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        connected = false;
        liveClients.remove(this);
    }

    /** The owned purchases of the type; only in-app ones can be recorded. */
    public List<Purchase> queryPurchases(String skuType) {
        return SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<Purchase>();
    }

    /** There is no catalogue, so no sku is available. */
    public void querySkuDetails(String skuType, List<String> skus, final SkuDetailsResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, new ArrayList<SkuDetails>());
            }
        });
    }

    /** There is no store to pay in, so the flow ends unbought. */
    public void launchBillingFlow(String sku, String skuType) {
        // No screen is shown here, while the Play client opens its purchase screen for the item.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, new ArrayList<Purchase>());
            }
        });
    }

    /** Removes the purchase with this token, reporting OK, or ITEM_NOT_OWNED when there is none. */
    public void consume(final String purchaseToken, final ConsumeResponseListener responseListener) {
        Purchase found = null;
        for (Purchase purchase : purchases) {
            if (purchase.e().equals(purchaseToken)) {
                found = purchase;
            }
        }
        final int code = purchases.remove(found) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    /**
     * An answer whose client has ended its connection by the time it runs is dropped here; the
     * Play client answers calls made while disconnected with SERVICE_DISCONNECTED.
     */
    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    answer.run();
                }
            }
        });
    }
}
