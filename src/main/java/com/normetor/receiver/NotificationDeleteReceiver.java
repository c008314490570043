/*
 * Every broadcast received here stops the battery service through BatteryServiceController, and
 * the intent's contents are not read.
 */
package com.normetor.receiver;

import app.battery.BatteryServiceController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BatteryServiceController.stopService(context);
    }
}
