/*
 * Builds a status notification for callers to show, and posts the full or low battery alert; each
 * uses its own notification channel. On API 26 and above, ensureChannel first deletes channels
 * that share the wanted name but not its id, then creates the channel, so each channel name maps
 * to one live channel. Alert channels are keyed by the chosen sound URI. The alert's tap and
 * full-screen actions open MainActivity, and dismissing it sends a broadcast to
 * NotificationDeleteReceiver.
 */
package app.battery;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.normetor.MainActivity;
import com.normetor.R;
import com.normetor.receiver.NotificationDeleteReceiver;

import java.util.List;

public class NotificationHelper {

    public static Notification buildMonitoringNotification(Context context, boolean isFullBatteryAlert) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "BatteryMonitoringNotification";
        // No sound is passed, so no custom sound is set on this channel.
        ensureChannel(notificationManager, null, channelId, "Battery Monitoring Notification");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(
                isFullBatteryAlert ? R.drawable.ic_notification_high : R.drawable.ic_notification_low
        )
                .setContentTitle(context.getString(isFullBatteryAlert ? R.string.notification_full_title : R.string.notification_low_title))
                .setContentText(context.getString(R.string.notification_text))
                .setColor(context.getResources().getColor(R.color.colorAccent));

        return builder.build();
    }

    public static void showBatteryAlert(Context context, boolean isFullBatteryAlert) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri alertSound = getAlertSoundUri(context);
            // The channel id is the sound URI itself, because a channel's sound cannot be changed
            // once the channel exists. Choosing another sound therefore gives a new id, and
            // ensureChannel deletes the channel made for the old sound, which has the same name.
            String notificationChannelId = alertSound.toString();
            ensureChannel(notificationManager, alertSound, notificationChannelId, "Battery Alert Notification");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
            builder.setSmallIcon(isFullBatteryAlert ? R.drawable.ic_notification_high : R.drawable.ic_notification_low)
                    .setContentTitle(isFullBatteryAlert ? context.getString(R.string.full_battery) : context.getString(R.string.low_battery))
                    .setColor(context.getResources().getColor(R.color.colorAccent))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setAutoCancel(true)
                    .setSound(alertSound)
                    .setContentIntent(createContentIntent(context, isFullBatteryAlert))
                    .setDeleteIntent(createDeleteIntent(context))
                    .setFullScreenIntent(createAlertIntent(context, isFullBatteryAlert), true);

            // The fixed id of 1 means a new alert replaces any earlier one still on screen, and
            // cancelNotification(context, 1) removes it.
            notificationManager.notify(1, builder.build());

        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing below API 26; the builders still pass a channel id, which NotificationCompat
     * ignores on those versions.
     */
    public static void ensureChannel(NotificationManager notificationManager, @Nullable Uri alertSound, String channelId, String channelName) {
        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteOldChannels(notificationManager, channelId, channelName);
            createChannel(notificationManager, alertSound, channelId, channelName);
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager notificationManager, @Nullable Uri alertSound, String channelId, String channelName) {
        // High importance lets the alert appear as a heads-up notification and play its sound.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        if (alertSound != null) {
            // Alarm usage sends the channel's sound to the alarm audio stream rather than the
            // notification stream.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            notificationChannel.setSound(alertSound, audioAttributes);
        }
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteOldChannels(final NotificationManager notificationManager, final String newId, final String name) {
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        for (NotificationChannel channel : channels) {
            // Matching is by name, so the monitoring and alert channels, whose names differ, never
            // delete each other. The id check keeps an existing channel that already has the
            // wanted id.
            if (channel.getName().equals(name) && !channel.getId().equals(newId)) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } catch (Exception ignored) {
        }
    }

    private static PendingIntent createDeleteIntent(Context context) {
        // The fixed request code 532 means every alert asks for the same delete PendingIntent for
        // the same receiver.
        return PendingIntent.getBroadcast(
                context,
                532,
                new Intent(
                        context,
                        NotificationDeleteReceiver.class),
                AppUtils.getUpdateFlags());
    }

    private static PendingIntent createAlertIntent(Context context, boolean isFullBatteryAlert) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFullBatteryAlert", isFullBatteryAlert);
        // The request code is the current time truncated to int and doubled (the content intent
        // takes the odd one after it), so calls made at different moments do not share one
        // PendingIntent, nor do the two intents of one alert.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis() * 2, intent, AppUtils.getUpdateFlags());
    }

    private static PendingIntent createContentIntent(Context context, boolean isFullBatteryAlert) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFullBatteryAlert", isFullBatteryAlert);
        // Only the content intent carries isFromNotification set to true; the full-screen intent
        // leaves it out.
        intent.putExtra("isFromNotification", true);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis() * 2 + 1, intent, AppUtils.getUpdateFlags());
    }

    public static Uri getAlertSoundUri(Context context) {
        // Uses the same "sound" key and default as AlarmSettings; the parsed Uri's string form
        // also serves as the alert channel id.
        String uriString = PreferenceManager.getDefaultSharedPreferences(context).getString("sound", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
        return Uri.parse(uriString);
    }
}
