/*
 * Follows the same steps as the network receiver: it schedules the alarm only when AlarmScheduler
 * reports none, then refreshes the battery service.
 */
package com.normetor.receiver;

import app.battery.AlarmScheduler;
import app.battery.BatteryServiceController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VersionUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AlarmScheduler.isNotScheduled(context)) {
            AlarmScheduler.scheduleAlarm(context);
        }
        BatteryServiceController.updateService(context);
    }
}
