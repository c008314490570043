/*
 * Robolectric tests of the battery-monitoring path: BatteryServiceController starting and stopping
 * BatteryService, BatteryUtils.shouldAlarm's thresholds, and BatteryStatus's reading of the
 * battery intent. Battery level and plug state for each case are fed through TestHost.setBattery.
 * The only shared state is the Application, fetched again before each test.
 */
package app.battery;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.normetor.R;
import com.normetor.TestHost;
import com.normetor.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitoringTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // updateService runs the foreground BatteryService while shouldAlarm holds, which feeds BatteryReceiver, and stops it otherwise.
    @Test
    public void monitoringService() {
        // For 50% on USB the controller is expected to start BatteryService, and the intent it
        // started is then used to build and start the service under test.
        TestHost.setBattery(50, BATTERY_PLUGGED_USB);
        BatteryServiceController.updateService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        ServiceController<BatteryService> service =
                Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        // The foreground notification must use id 2 and the full-battery title, while the alarm
        // notification checked below uses id 1.
        assertEquals(2, shadow.getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.notification_full_title),
                shadow.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // The level is moved to 99 and then 100 while the service runs, and afterwards
        // notification 1 must exist.
        TestHost.setBattery(99, BATTERY_PLUGGED_USB);
        TestHost.setBattery(100, BATTERY_PLUGGED_USB);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        // For this new state the controller is expected to stop the service rather than start it.
        BatteryServiceController.updateService(app);
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must leave no receiver registered for battery-changed broadcasts.
        service.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    // Rule: shouldAlarm below max while plugged (wireless too), within 20 above min unplugged, else ConfigStore's arming.
    @Test
    public void shouldAlarmBranches() {
        // commit, not apply, so the values are written before shouldAlarm reads them. Thresholds
        // are stored as strings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("maxBatteryAlarm", "80").putString("minBatteryAlarm", "20").commit();
        ConfigStore store = new ConfigStore(app);
        // 79 is below max 80 and alarms, while 80 is not below it and does not.
        TestHost.setBattery(79, BATTERY_PLUGGED_USB);
        assertTrue(BatteryUtils.shouldAlarm(app));
        TestHost.setBattery(80, BATTERY_PLUGGED_WIRELESS);
        assertFalse(BatteryUtils.shouldAlarm(app));
        // Setting the " alarmHigh" flag, leading space included, makes the same 80% state alarm.
        store.putBoolean(" alarmHigh", true);
        assertTrue(BatteryUtils.shouldAlarm(app));
        // Unplugged with min 20: 39 is within 20 above min and alarms, 40 is not, and 20, not
        // above min at all, alarms only once " alarmLow" is set.
        TestHost.setBattery(39, 0);
        assertTrue(BatteryUtils.shouldAlarm(app));
        TestHost.setBattery(40, 0);
        assertFalse(BatteryUtils.shouldAlarm(app));
        TestHost.setBattery(20, 0);
        assertFalse(BatteryUtils.shouldAlarm(app));
        store.putBoolean(" alarmLow", true);
        assertTrue(BatteryUtils.shouldAlarm(app));
    }

    // Rule: BatteryStatus takes the percent from level/scale and counts USB and AC, not wireless, as charging.
    @Test
    public void batteryStatus() {
        // 50 on a scale of 200 must read 25, so the percent is level * 100 / scale and not the raw
        // level.
        assertEquals(25, status(50, 200, BATTERY_PLUGGED_USB).getPercent());
        assertTrue(status(1, 1, BATTERY_PLUGGED_USB).isCharging());
        assertTrue(status(1, 1, BATTERY_PLUGGED_AC).isCharging());
        assertFalse(status(1, 1, BATTERY_PLUGGED_WIRELESS).isCharging());
        assertFalse(status(1, 1, 0).isCharging());
    }

    /**
     * Builds a status from a bare intent carrying only the level, scale and plugged extras.
     */
    private static BatteryStatus status(int level, int scale, int plugged) {
        return new BatteryStatus(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }
}
