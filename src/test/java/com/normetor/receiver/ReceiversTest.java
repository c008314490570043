/*
 * Robolectric tests for battery alerts and for the receivers that keep monitoring running. Each
 * test creates BatteryService, then drives it with TestHost.setBattery, which sends a sticky
 * battery broadcast and idles the main looper. Alert checks read notification id 1 after clearing
 * all notifications, so each step sees only what that battery change posted. Other tests send the
 * alarm, connectivity and package-replaced broadcasts and fire the alert's delete intent, then
 * inspect scheduled alarms and started or stopped services.
 */
package com.normetor.receiver;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.normetor.MainActivity;
import com.normetor.R;
import com.normetor.TestHost;
import com.normetor.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.battery.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // The service is created in every test so it is already running when battery broadcasts
        // arrive.
        Robolectric.buildService(BatteryService.class).create();
    }

    /**
     * Clearing first makes a null result mean that this battery change posted no alert.
     */
    private Notification battery(int percent, int plugged) {
        notifications.cancelAll();
        TestHost.setBattery(percent, plugged);
        return shadowOf(notifications).getNotification(1);
    }

    /**
     * The full-screen and content intents must be separate PendingIntents, both opening
     * MainActivity with the alert kind; only the content intent (index 1) marks the launch as
     * coming from the notification. The !full default fails the check if the extra is missing.
     */
    private void assertAlert(Notification alert, boolean full) {
        assertEquals(app.getString(full ? R.string.full_battery : R.string.low_battery),
                alert.extras.getString(Notification.EXTRA_TITLE));
        assertNotSame(alert.fullScreenIntent, alert.contentIntent);
        PendingIntent[] pending = {alert.fullScreenIntent, alert.contentIntent};
        for (int i = 0; i < pending.length; i++) {
            Intent intent = shadowOf(pending[i]).getSavedIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(full, intent.getBooleanExtra("isFullBatteryAlert", !full));
            assertEquals(i == 1, intent.getBooleanExtra("isFromNotification", false));
        }
    }

    // Charging to the default maximum alerts full once, falling to the default minimum alerts low.
    @Test
    public void alertsAtDefaultThresholds() {
        // With default thresholds 99 gives nothing, 100 alerts full, and a second 100 stays
        // silent; 31 unplugged gives nothing and 30 alerts low.
        assertNull(battery(99, BATTERY_PLUGGED_AC));
        assertAlert(battery(100, BATTERY_PLUGGED_AC), true);
        assertNull(battery(100, BATTERY_PLUGGED_AC));
        assertNull(battery(31, 0));
        assertAlert(battery(30, 0), false);
    }

    // Rule: an alert arms only on the near side of its threshold and fires once until re-armed.
    @Test
    public void armingRules() {
        // Thresholds are stored as strings, as the list preferences store them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("maxBatteryAlarm", "80").putString("minBatteryAlarm", "20").commit();
        // Trace: 85 and 80 post nothing, 79 arms, 81 fires, 82 stays silent; then 20 posts
        // nothing, 21 arms, 15 fires, 10 stays silent, and 21 re-arms so 20 fires.
        assertNull(battery(85, BATTERY_PLUGGED_USB));
        assertNull(battery(80, BATTERY_PLUGGED_USB));
        assertNull(battery(79, BATTERY_PLUGGED_USB));
        assertNotNull(battery(81, BATTERY_PLUGGED_USB));
        assertNull(battery(82, BATTERY_PLUGGED_USB));
        assertNull(battery(20, 0));
        assertNull(battery(21, 0));
        assertNotNull(battery(15, 0));
        assertNull(battery(10, 0));
        assertNull(battery(21, 0));
        assertNotNull(battery(20, 0));
    }

    // The alarm, connectivity and package-replaced receivers reschedule the alarm and update monitoring.
    @Test
    public void receiversReschedule() {
        TestHost.setBattery(50, BATTERY_PLUGGED_USB);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (Intent broadcast : new Intent[]{new Intent(app, AlarmReceiver.class),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)}) {
            // Looks up, without creating, the AlarmReceiver broadcast with request code 1 and
            // cancels it and its alarm, so each broadcast must schedule a fresh alarm to pass.
            PendingIntent pending = PendingIntent.getBroadcast(app, 1,
                    new Intent(app, AlarmReceiver.class), AppUtils.getNoCreateFlags());
            if (pending != null) {
                alarms.cancel(pending);
                pending.cancel();
            }
            app.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
            // The broadcast's text is the failure message, naming which of the three failed.
            assertNotNull(broadcast.toString(), shadowOf(alarms).peekNextScheduledAlarm());
            assertEquals(BatteryService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    // Dismissing the alert stops the monitoring service.
    @Test
    public void deletingAlertStopsService() throws Exception {
        // Rising from 99 to 100 posts the full alert; sending its delete intent stands for the
        // user dismissing it.
        battery(99, BATTERY_PLUGGED_AC);
        battery(100, BATTERY_PLUGGED_AC).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
