/*
 * Each alarm broadcast schedules the alarm again through AlarmScheduler and then refreshes the
 * battery service through BatteryServiceController.
 */
package com.normetor.receiver;

import app.battery.AlarmScheduler;
import app.battery.BatteryServiceController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Set the alarm here. */
        AlarmScheduler.scheduleAlarm(context);
        BatteryServiceController.updateService(context);
    }
}
