// Stand-in for Play Billing: a Play store that connects, knows the requested SKUs and answers unpaid
// (no purchases; a purchase flow ends cancelled). Only tests add purchases, via addPurchaseForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    // The stand-in store's purchases: empty unless a test added some.
    private static final List<Purchase> storePurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    // Only tests call this: adds a purchase to the store; null clears all purchases.
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (storePurchases) {
            if (purchase == null) {
                storePurchases.clear();
            } else {
                storePurchases.add(purchase);
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, both of which Play Billing
         * requires.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connects at once and never drops, so onBillingServiceDisconnected is never called.
        ready = true;
        post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * skuType is ignored; every stored purchase is returned.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (storePurchases) {
            purchases = new ArrayList<>(storePurchases);
        }
        post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        // Any SKU gets details here, whether the store knows it or not.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            // Every flow ends USER_CANCELED while the call itself returns OK.
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        // Answers OK even for an unknown token.
        synchronized (storePurchases) {
            for (int i = 0; i < storePurchases.size(); i++) {
                Purchase purchase = storePurchases.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    storePurchases.set(i, purchase.acknowledged());
                }
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
