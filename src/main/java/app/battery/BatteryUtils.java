/*
 * Static helpers that read the battery level, the plug state and the user's minimum and maximum
 * alarm thresholds, then combine them in shouldAlarm. The thresholds come from the default
 * SharedPreferences as strings, and the fallback flags come from ConfigStore.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

public class BatteryUtils {

    public static int getBatteryPercent(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Reads the capacity property straight from BatteryManager as a whole percent, without
        // needing the battery broadcast.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static int getMinThreshold(Context context) {
        // The thresholds are stored as strings, so a non-numeric value throws
        // NumberFormatException; the defaults are 30 for the minimum and 100 for the maximum.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("minBatteryAlarm", "30"));
    }

    public static int getMaxThreshold(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("maxBatteryAlarm", "100"));
    }

    public static boolean isPluggedIn(Context context) {
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent. AC, USB and wireless all count as plugged in.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    public static boolean shouldAlarm(Context context) {
        boolean shouldAlarm;
        int percent = BatteryUtils.getBatteryPercent(context);
        int maxThreshold = BatteryUtils.getMaxThreshold(context);
        int minThreshold = BatteryUtils.getMinThreshold(context);
        boolean isReallyPlugged = BatteryUtils.isPluggedIn(context);
        if (isReallyPlugged) {
            // While plugged in, any level below the maximum threshold returns true; for example, a
            // maximum of 100 and a level of 80 give diff 20. At or above the maximum, the "
            // alarmHigh" flag from ConfigStore decides.
            int diff = maxThreshold - percent;
            if (diff > 0) {
                shouldAlarm = true;
            } else {
                ConfigStore configStore = new ConfigStore(context);
                shouldAlarm = configStore.getBoolean(" alarmHigh");
            }
        } else {
            int diff = percent - minThreshold;
            if (diff > 0) {
                // On battery, the result is true only within 20 points above the minimum
                // threshold: a minimum of 30 and a level of 45 give diff 15, which is true, while
                // a level of 60 gives 30, which is false. At or below the minimum, the " alarmLow"
                // flag decides.
                shouldAlarm = diff < 20;
            } else {
                ConfigStore configStore = new ConfigStore(context);
                shouldAlarm = configStore.getBoolean(" alarmLow");
            }
        }
        return shouldAlarm;
    }
}
