// Stand-in for the Play Billing client, with no store behind it: it connects, offers every SKU
// asked for, owns nothing and answers every purchase flow USER_CANCELED. A test may call
// setTestPurchase(sku) so that the next purchase flow answers OK with a PURCHASED,
// unacknowledged purchase of that SKU. Every callback runs later on the main thread (posted).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static String testPurchaseSku;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    // Test only: the next launchBillingFlow buys this SKU (null clears it).
    public static void setTestPurchase(String sku) {
        testPurchaseSku = sku;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Nothing here waits for setup; the real client answers SERVICE_DISCONNECTED to calls made
     * before it has connected.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Every SKU gets one fixed price and the type is ignored; the real client lists only SKUs
        // set up for the app.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, "$0.99"));
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The SKU bought comes from setTestPurchase, not from params; the real client opens the
        // store's purchase screen instead.
        final String sku = testPurchaseSku;
        testPurchaseSku = null;
        main.post(() -> {
            if (purchasesListener == null) {
                return;
            }
            if (sku != null) {
                Purchase purchase = new Purchase(sku, Purchase.PurchaseState.PURCHASED, false,
                        "test-token-" + sku);
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            } else {
                purchasesListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    // Nothing is ever owned.
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        main.post(() -> {
            if (listener != null) {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> {
            if (listener != null) {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases; the real builder throws
         * IllegalArgumentException then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
