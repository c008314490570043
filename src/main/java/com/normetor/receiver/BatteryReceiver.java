/*
 * Turns battery broadcasts into one alert for each threshold crossing. The thresholds come from
 * the default shared preferences, and the arm flags are kept in ConfigStore.
 */
package com.normetor.receiver;

import app.battery.BatteryStatus;
import app.battery.ConfigStore;
import app.battery.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent batteryStatusIntent) {
        // BatteryStatus is built from the intent, so an intent with no extras is skipped.
        if(batteryStatusIntent.getExtras() == null) {
            return;
        }
        BatteryStatus batteryStatus = new BatteryStatus(batteryStatusIntent);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The thresholds are stored as strings, so they are parsed here.
        final int maxBattery = Integer.parseInt(sharedPreferences.getString("maxBatteryAlarm", "100"));
        final int minBattery = Integer.parseInt(sharedPreferences.getString("minBatteryAlarm", "30"));
        ConfigStore configStore = new ConfigStore(context);
        // While charging, the high flag is armed below the maximum, and the alert fires once on
        // reaching it; discharging mirrors this for the minimum. Example with the defaults:
        // discharging at 31 arms " alarmLow", and at 30 the alert shows and the flag is cleared.
        // Further readings at 30 or below stay silent until the level rises above 30 again.
        if(batteryStatus.isCharging()) {
            if (batteryStatus.getPercent() < maxBattery) {
                configStore.putBoolean(" alarmHigh", true);
            }
            if (batteryStatus.getPercent() >= maxBattery && configStore.getBoolean(" alarmHigh")) {
                configStore.putBoolean(" alarmHigh", false);
                NotificationHelper.showBatteryAlert(context, true);
            }
        } else {
            if (batteryStatus.getPercent() > minBattery) {
                configStore.putBoolean(" alarmLow", true);
            }
            if (batteryStatus.getPercent() <= minBattery && configStore.getBoolean(" alarmLow")) {
                configStore.putBoolean(" alarmLow", false);
                NotificationHelper.showBatteryAlert(context, false);
            }
        }
    }

}
