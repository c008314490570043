/*
 * Schedules the alarm only when AlarmScheduler reports none scheduled, then always refreshes the
 * battery service through BatteryServiceController.
 */
package com.normetor.receiver;

import app.battery.AlarmScheduler;
import app.battery.BatteryServiceController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmScheduler.isNotScheduled(context)) {
            AlarmScheduler.scheduleAlarm(context);
        }
        BatteryServiceController.updateService(context);
    }
}
