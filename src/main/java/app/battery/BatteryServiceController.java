/*
 * Starts or stops BatteryService according to what BatteryUtils.shouldAlarm returns at the moment
 * updateService is called.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.normetor.service.BatteryService;

public class BatteryServiceController {

    public static void updateService(Context context) {
        boolean shouldAlarm = BatteryUtils.shouldAlarm(context);
        if (shouldAlarm) {
            startService(context);
        } else {
            stopService(context);
        }
    }

    public static void startService(Context context) {
        // startForegroundService is used so that the start is allowed from the background on API
        // 26 and above, where the started service must call startForeground soon afterwards.
        ContextCompat.startForegroundService(context, new Intent(context.getApplicationContext(), BatteryService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context.getApplicationContext(), BatteryService.class));
    }
}
