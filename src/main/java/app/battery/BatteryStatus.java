/*
 * Reads the charge percent and charging state from a battery-changed intent once, at construction,
 * and exposes them through getters. The health extra is passed through healthName, which maps it
 * to a label.
 */
package app.battery;

import android.content.Intent;
import android.os.BatteryManager;

public class BatteryStatus {
    private int percent;
    private boolean charging;

    public BatteryStatus(Intent batteryIntent) {
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // The division is integer division, so the result rounds down: level 45 with scale 50
        // gives 4500 / 50 = 90. If both extras are missing, each reads -1 and the result is 100; a
        // scale of 0 throws ArithmeticException.
        percent = level * 100 / scale;
        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        // Only USB and AC plugs count as charging here, so wireless charging leaves charging
        // false, unlike BatteryUtils.isPluggedIn.
        charging = usbCharge || acCharge;


        int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        healthName(health);
    }

    /**
     * Maps a BatteryManager health constant to a display label; a value that is not listed, such
     * as the 0 default read above, gives the empty string.
     */
    private String healthName(int health) {
        String healthName = "";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD: {
                healthName = "Cold";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_DEAD: {
                healthName = "Dead";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_GOOD: {
                healthName = "Good";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                healthName = "Over Heat";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: {
                healthName = "Over Voltage";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_UNKNOWN: {
                healthName = "Unknown";
                break;
            }
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                healthName = "Unspecified failure";
                break;
            }
        }
        return healthName;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isCharging() {
        return charging;
    }
    
}
