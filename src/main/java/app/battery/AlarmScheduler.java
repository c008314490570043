/*
 * Schedules one exact wake-up broadcast to AlarmReceiver fifteen minutes ahead, and reports
 * whether that broadcast is still registered. Both methods build the PendingIntent from the same
 * request code 1 and the same component intent, which is what lets isNotScheduled find the one
 * scheduleAlarm created.
 */
package app.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.normetor.receiver.AlarmReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleAlarm(Context context) {
        AlarmManager scheduler = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                new Intent(context, AlarmReceiver.class),
                AppUtils.getUpdateFlags());

        Calendar calendar = Calendar.getInstance();
        // The trigger time is wall-clock time, to match RTC_WAKEUP: called at 10:00, the alarm is
        // set for 10:15 and wakes the device if it is asleep.
        calendar.add(Calendar.MINUTE, 15);
        // From API 23, setExactAndAllowWhileIdle is used so the alarm can still fire while the
        // device is in Doze; older versions only offer setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduler.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    pendingIntent);
        } else {
            scheduler.setExact(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    pendingIntent);
        }
    }

    public static boolean isNotScheduled(Context context) {
        return PendingIntent.getBroadcast(
                context,
                1,
                new Intent(
                        context,
                        AlarmReceiver.class),
                AppUtils.getNoCreateFlags()) == null;
    }
}
