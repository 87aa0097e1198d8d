/*
 * Wraps one BillingClient per instance and forwards its callbacks to a single listener. The
 * constructor starts the connection at once. On a successful setup the listener hears
 * onBillingReady, then the in-app purchases already owned, which are queried synchronously. Later
 * successful purchase updates arrive through the same onPurchasesReady, so both kinds reach one
 * method. destroy ends the connection.
 */
package com.dallavan.weather.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the billing client and reports to one listener: readiness, then the owned in-app
 * purchases, then every successful purchase update and each finished consume.
 */
public class BillingManager {

    public interface BillingListener {
        void onBillingReady();

        void onPurchasesReady(List<Purchase> purchases);

        void onConsumeFinished(String token, int result);
    }

    private final BillingListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, final BillingListener listener) {
        this.listener = listener;
        billingClient = new BillingClient(new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Only successful updates that carry a list are forwarded; cancels, errors and
                // null lists produce no callback.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    listener.onPurchasesReady(purchases);
                }
            }
        });
        billingClient.startConnection(new BillingClient.ConnectionListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On a failed setup neither callback runs, and nothing here retries.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingReady();
                    listener.onPurchasesReady(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
                }
            }
        });
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        billingClient.querySkuDetails(skuType, skus, responseListener);
    }

    public void launchPurchaseFlow(String sku, String skuType) {
        billingClient.launchBillingFlow(sku, skuType);
    }

    public void consumePurchase(String token) {
        billingClient.consume(token, new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // Forwards every result code, success or not, together with the token the client
                // reports.
                listener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    /**
     * Ends the connection; nothing here reconnects it, so the instance is not used for billing
     * afterwards.
     */
    public void destroy() {
        billingClient.endConnection();
    }
}
