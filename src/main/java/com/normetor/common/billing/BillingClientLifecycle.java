package com.normetor.common.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.c_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import u1.b_2;
import u1.d_2;

/**
 * One shared billing holder per process. It exposes SKU details, the remove-ads status and a retry
 * flag as observable values.
 */
public class BillingClientLifecycle implements c_2 {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    public static volatile BillingClientLifecycle instance;

    public s_2<Map<String, SkuDetails>> skuDetails = new s_2<>();

    public s_2<Boolean> removeAdsPurchased = new s_2<>();

    public s_2<Boolean> purchaseRetryNeeded = new s_2<>();

    /**
     * Last purchase list from queryPurchases. It stays null until the first result and is used to
     * drop repeated identical results.
     */
    public List<Purchase> purchases = null;

    private a_2 billingClient;

    /**
     * The only SKU whose details are queried, so it is the only key launchPurchaseFlow can find.
     */
    private static final List<String> removeAdsSkus = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add("remove_ads");
            }});

    private final Application application;

    @Override
    public void c(@NonNull n_2 owner) {
        // A new client is built each time this callback runs, replacing the earlier one.
        initBillingClient();

        if (!billingClient.c()) {
            startConnection();
        }
    }

    public void endConnection() {
        if (billingClient.c()) {
            billingClient.b();
        }
    }

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    private void acknowledgePurchase(Purchase purchase) {
        if(purchase == null){
            return;
        }
        u1.a_2 params = u1.a_2.b()
                .b(purchase.c()).a();
        billingClient.a(params, new b_2() {
            @Override
            public void a(e_2 billingResult) {
            }});
    }

    /**
     * Compares without regard to order, using equals(): the sizes must match and every element of
     * s1 must be in s2. Example: [A,B] vs [B,A] is true, [A] vs [A,B] is false. Neither list may
     * be null.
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
        billingClient = a_2.e(application)
                .c(new u1.e_2() {
                    @Override
                    public void a(e_2 billingResult,
                                  List<Purchase> purchases) {
                        // Updates need result code 0 and a non-null list. They go straight to
                        // processPurchases, bypassing the duplicate check that queryPurchases
                        // uses.
                        if (billingResult.a() == 0
                                && purchases != null) {
                            processPurchases(purchases);
                        }
                    }
                })
                .b()
                .a();
    }

    /**
     * Only the first call's application is kept; later arguments are ignored.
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
     * A null or empty list clears the flag. For each remove_ads purchase, state 1 sets true and
     * other states set false, so the last matching purchase decides.
     */
    private void updateRemoveAdsStatus(List<Purchase> purchases) {
        if(purchases == null || purchases.size() == 0) {
            removeAdsPurchased.l(false);
        } else {
            for (Purchase purchase : purchases) {
                if (purchase.e().contains("remove_ads")) {
                    if (purchase.b() == 1) {
                        removeAdsPurchased.l(true);
                        if (!purchase.f()) {
                            acknowledgePurchase(purchase);
                        }
                    } else {
                        removeAdsPurchased.l(false);
                    }
                }
            }
        }
    }

    /**
     * This only ever sets the flag to true. It acknowledges every purchase whose f() is false,
     * whatever its state.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        for (Purchase purchase : purchasesList) {
            if (purchase.b() == 1) {
                if(purchase.e().contains("remove_ads")) {
                    removeAdsPurchased.l(true);
                }
            }

            if(!purchase.f()) {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * The first call always stores the list and returns false. After that, a matching list returns
     * true and leaves the cache unchanged.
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
        billingClient.h(new u1.c_2() {
            @Override
            public void a(e_2 billingResult) {
                // Queries start only on result code 0. The other callback does nothing, so
                // reconnecting relies on c or launchPurchaseFlow.
                if (billingResult.a() == 0) {
                    querySkuDetails();
                    queryPurchases();
                }
            }
            @Override
            public void b() {
            }
        });
    }

    private void queryPurchases() {
        billingClient.f("inapp",
                new d_2() {
                    @Override
                    public void a(@NonNull e_2 billingResult,
                                        @NonNull List<Purchase> purchases) {

                        if (billingResult.a() == 0
                                && purchases != null) {
                            // Identical repeat results are skipped, so the status is not published
                            // again.
                            if(isDuplicatePurchaseUpdate(purchases)) {
                                return;
                            }
                            updateRemoveAdsStatus(purchases);
                        }
                    }
                });
    }

    private void querySkuDetails() {
        f_2 params = f_2
                .c()
                .c("inapp")
                .b(removeAdsSkus)
                .a();

        billingClient.g(params, new u1.f_2() {
            @Override
            public void a(e_2 billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.a() != 0) {
                    return;
                }
                // A null list publishes an empty map. A non-zero result keeps the previous map.
                if (skuDetailsList == null) {
                    skuDetails.l(Collections.emptyMap());
                } else {
                    Map<String, SkuDetails> newSkusDetailList = new HashMap<>();
                    for (SkuDetails detail : skuDetailsList) {
                        newSkusDetailList.put(detail.a(), detail);
                    }
                    skuDetails.l(newSkusDetailList);
                }
            }
        });
    }

    /**
     * Exits silently when there are no details yet or the skuId is unknown. When not connected, it
     * reconnects and raises purchaseRetryNeeded so observers can try again.
     */
    public void launchPurchaseFlow(Activity activity, String skuId) {
        if (!billingClient.c()) {
            startConnection();
            purchaseRetryNeeded.l(true);
            return;
        }
        if (skuDetails.f() == null) {
            return;
        }
        SkuDetails skuDetails = this.skuDetails.f().get(skuId);
        if (skuDetails == null) {
            return;
        }
        com.android.billingclient.api.c_2 purchaseParams =
                com.android.billingclient.api.c_2.b()
                        .b(skuDetails)
                        .a();
            billingClient.d(activity, purchaseParams).a();
    }
}
