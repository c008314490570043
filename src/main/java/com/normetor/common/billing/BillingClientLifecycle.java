/*
 * Wraps a Play Billing client in a process-wide singleton that tracks whether the remove_ads
 * product is owned. onCreate builds the client and connects. A successful setup queries the
 * product details into skuDetails and the owned in-app purchases into removeAdsPurchased. Purchase
 * updates from the billing flow go through processPurchases, and unacknowledged purchases found on
 * these paths are acknowledged. launchPurchaseFlow needs a ready client and cached details for the
 * product, and the LiveData writes use setValue, so they expect the main thread.
 */
package com.normetor.common.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

public class BillingClientLifecycle implements DefaultLifecycleObserver {

    /**
     * Written once by getInstance under the class lock; volatile so other threads see the fully
     * built object.
     */
    public static volatile BillingClientLifecycle instance;

    /**
     * Product details keyed by product id; an empty map when the query returned no list.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetails = new MutableLiveData<>();

    public MutableLiveData<Boolean> removeAdsPurchased = new MutableLiveData<>();

    /**
     * Set to true only by launchPurchaseFlow when the client was not connected, telling observers
     * to retry the purchase later.
     */
    public MutableLiveData<Boolean> purchaseRetryNeeded = new MutableLiveData<>();

    /**
     * Last purchase list accepted by queryPurchases, null until the first response; later
     * responses are compared against it so repeats can be skipped.
     */
    public List<Purchase> purchases = null;

    private BillingClient billingClient;

    /**
     * The only product id sent in the details query.
     */
    private static final List<String> removeAdsSkus = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add("remove_ads");
            }});

    private final Application application;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // A freshly built client is not connected yet, so the check below starts the connection.
        initBillingClient();

        if (!billingClient.isReady()) {
            startConnection();
        }
    }

    public void endConnection() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    private void acknowledgePurchase(Purchase purchase) {
        if(purchase == null){
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }});
    }

    /**
     * Treats the lists as equal when their sizes match and every element of s1 is found in s2 by
     * equals, ignoring order: [A, B] against [B, A] gives true, and [A] against [A, B] fails at
     * the size check.
     */
    public static boolean samePurchases(List<Purchase> s1, List<Purchase> s2) {
        if (s1.size() != s2.size()) {
            return false;
        }
        int found = 0;
        for(Purchase p: s1){
            if(s2.contains(p)){
                found++;
            }
        }
        return found == s1.size();
    }

    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(application)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                  List<Purchase> purchases) {
                        // Code 0 is BillingResponseCode.OK; failed or cancelled flows and null
                        // lists change nothing.
                        if (billingResult.getResponseCode() == 0
                                && purchases != null) {
                            processPurchases(purchases);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Double-checked locking: the unsynchronised read skips the lock once the instance is set.
     * Only the first caller's Application is kept, and later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty list clears the flag. Otherwise each purchase holding remove_ads writes the
     * flag, true for state 1 (purchased) and false for other states, so with several matching
     * purchases the last one decides; purchases without remove_ads leave it as is.
     */
    private void updateRemoveAdsStatus(List<Purchase> purchases) {
        if(purchases == null || purchases.size() == 0) {
            removeAdsPurchased.setValue(false);
        } else {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains("remove_ads")) {
                    if (purchase.getPurchaseState() == 1) {
                        removeAdsPurchased.setValue(true);
                        // On this path only purchased entries get acknowledged.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                    } else {
                        removeAdsPurchased.setValue(false);
                    }
                }
            }
        }
    }

    /**
     * This only ever sets the flag to true. It acknowledges every purchase whose isAcknowledged() is false,
     * whatever its state.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        for (Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() == 1) {
                if(purchase.getSkus().contains("remove_ads")) {
                    removeAdsPurchased.setValue(true);
                }
            }

            if(!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Returns true only when the cached list matches the new one; otherwise the new list replaces
     * the cache, so the first response is never a duplicate.
     */
    private boolean isDuplicatePurchaseUpdate(List<Purchase> updatePurchases) {
        if (purchases == null) {
            purchases = updatePurchases;
            return false;
        }
        if(samePurchases(purchases, updatePurchases)) {
            return true;
        } else {
            purchases = updatePurchases;
            return false;
        }
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Queries start only on result code 0. The other callback does nothing, so
                // reconnecting relies on onCreate or launchPurchaseFlow.
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                    queryPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryPurchases() {
        // Asks only for one-time "inapp" purchases.
        billingClient.queryPurchasesAsync("inapp",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                        @NonNull List<Purchase> purchases) {

                        if (billingResult.getResponseCode() == 0
                                && purchases != null) {
                            // A repeat of the cached list returns before removeAdsPurchased is
                            // written, so observers are not notified again.
                            if(isDuplicatePurchaseUpdate(purchases)) {
                                return;
                            }
                            updateRemoveAdsStatus(purchases);
                        }
                    }
                });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams
                .newBuilder()
                .setType("inapp")
                .setSkusList(removeAdsSkus)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != 0) {
                    return;
                }
                if (skuDetailsList == null) {
                    skuDetails.setValue(Collections.emptyMap());
                } else {
                    // A later entry with the same id overwrites an earlier one.
                    Map<String, SkuDetails> newSkusDetailList = new HashMap<>();
                    for (SkuDetails detail : skuDetailsList) {
                        newSkusDetailList.put(detail.getSku(), detail);
                    }
                    skuDetails.setValue(newSkusDetailList);
                }
            }
        });
    }

    /**
     * If the client is not ready, this starts connecting, raises purchaseRetryNeeded and returns
     * without launching, so the caller must try again after setup. A missing details map, or no
     * entry for skuId, also returns silently, so the details must have been queried first.
     */
    public void launchPurchaseFlow(Activity activity, String skuId) {
        if (!billingClient.isReady()) {
            startConnection();
            purchaseRetryNeeded.setValue(true);
            return;
        }
        if (skuDetails.getValue() == null) {
            return;
        }
        SkuDetails skuDetails = this.skuDetails.getValue().get(skuId);
        if (skuDetails == null) {
            return;
        }
        com.android.billingclient.api.BillingFlowParams purchaseParams =
                com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
            billingClient.launchBillingFlow(activity, purchaseParams).getResponseCode();
    }
}
