/*
 * Robolectric tests for the launcher screen and for the chain that keeps battery monitoring alive.
 * TestHost.setBattery sets the sticky battery broadcast, and MainActivity is expected to show that
 * level on its ring and label and to refresh it while the main looper's virtual clock advances.
 * The second test follows the keep-alive path: starting the activity schedules an alarm, starts
 * BatteryService and registers a job, then firing the alarm or running the job must start the
 * service again.
 */
package com.normetor;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.widget.TextView;

import com.normetor.jobscheduler.PowerConnectionJobService;
import com.normetor.receiver.AlarmReceiver;
import com.normetor.service.BatteryService;
import com.normetor.view.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Moves the main looper's virtual clock forward by the given seconds and runs every task due
     * in that span, so delayed refreshes run without real waiting; idle(0) runs only tasks already
     * due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the oldest recorded service start off Robolectric's list, so successive calls check
     * successive starts; if nothing was started the call fails with an exception rather than an
     * assertion.
     */
    private static String nextStarted(Application app) {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    // The launcher's ring and percentage follow the battery, refreshed every 5 s.
    @Test
    public void ringFollowsBattery() {
        TestHost.setBattery(76, BATTERY_PLUGGED_AC);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds is enough for the first refresh after setup but shorter than one 5 s period.
        idle(2);
        CircularProgressBar ring = activity.findViewById(R.id.circularProgressBar);
        TextView text = activity.findViewById(R.id.txtBatteryPercent);
        assertEquals(76, ring.getProgress());
        assertEquals("76%", text.getText().toString());
        // A plugged value of 0 means unplugged; idle(5) then covers exactly one refresh period
        // before the new level is checked.
        TestHost.setBattery(41, 0);
        idle(5);
        assertEquals(41, ring.getProgress());
        assertEquals("41%", text.getText().toString());
    }

    // The start schedules the 15-minute alarm, job 10001 and monitoring; alarm and job keep it going.
    @Test
    public void startSchedulesKeepAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.setBattery(50, BATTERY_PLUGGED_AC);
        // Taken before setup, so the trigger time minus now is 15 min (900000 ms) plus setup time,
        // which the 5000 ms tolerance absorbs.
        long now = Calendar.getInstance().getTimeInMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(15 * 60000, alarm.triggerAtTime - now, 5000);
        assertEquals(BatteryService.class.getName(), nextStarted(app));
        assertEquals(PowerConnectionJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(10001).getService().getClassName());

        // getNextScheduledAlarm above removed that alarm from the shadow's list, so
        // peekNextScheduledAlarm below only finds one the receiver scheduled anew.
        alarm.operation.send();
        idle(0);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(BatteryService.class.getName(), nextStarted(app));

        // onStartJob is called directly with null parameters; the assertion only needs the service
        // start it records.
        Robolectric.buildService(PowerConnectionJobService.class).create().get().onStartJob(null);
        assertEquals(BatteryService.class.getName(), nextStarted(app));
    }
}
