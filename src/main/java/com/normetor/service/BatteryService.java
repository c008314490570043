package com.normetor.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.battery.BatteryUtils;
import app.battery.NotificationHelper;

import com.normetor.receiver.BatteryReceiver;

/**
 * Foreground service that keeps a BatteryReceiver registered for battery changes while the
 * battery is watched. BatteryServiceController starts and stops it.
 */
public class BatteryService extends Service {

    /**
     * Id 1 is the battery alert, so the monitoring notification takes 2.
     */
    private static final int NOTIFICATION_ID = 2;

    private final BatteryReceiver batteryReceiver = new BatteryReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The battery broadcast is sticky, so the receiver gets the current state at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * While charging the service watches for a full battery, otherwise for a low one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID,
                NotificationHelper.buildMonitoringNotification(this, BatteryUtils.isPluggedIn(this)));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
