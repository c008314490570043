/*
 * Holds process-wide flags in static fields and hands out the shared billing helper. onCreate
 * starts the Google Mobile Ads SDK once per process, ignoring the status it reports. The static
 * flags live only in memory and return to false when the process restarts.
 */
package com.normetor;

import android.app.Application;

import com.normetor.common.billing.BillingClientLifecycle;
import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application  {

    private static boolean adsRemoved;

    /**
     * Whether AlarmActivity is on screen; static like adsRemoved.
     */
    private static boolean alarmActivityVisible;

    public static boolean getAdsRemoved() {
        return adsRemoved;
    }

    public static void setAdsRemoved(boolean adsRemoved) {
        MyApplication.adsRemoved = adsRemoved;
    }

    public static void setAlarmActivityVisible(boolean alarmActivityVisible) {
        MyApplication.alarmActivityVisible = alarmActivityVisible;
    }

    /**
     * Returns the instance managed by BillingClientLifecycle.getInstance, with this application as
     * its context.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {

        });
    }
}
